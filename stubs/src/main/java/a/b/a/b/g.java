// Part of the Google Play billing stand-in, under the code's names: the parameters of a purchase
// flow, the product and the account identifiers.
package a.b.a.b;

import com.android.billingclient.api.SkuDetails;

public class g {
    final SkuDetails skuDetails;
    final String accountId;
    final String profileId;

    private g(a_2 builder) {
        skuDetails = builder.skuDetails;
        accountId = builder.accountId;
        profileId = builder.profileId;
    }

    public static a_2 b() {
        return new a_2();
    }

    public static class a_2 {
        private SkuDetails skuDetails;
        private String accountId;
        private String profileId;

        public a_2 a(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public a_2 a(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public a_2 b(String profileId) {
            this.profileId = profileId;
            return this;
        }

        public g a() {
            return new g(this);
        }
    }
}
