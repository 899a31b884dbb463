// Part of the Google Play billing stand-in, under the code's names: the product details answer.
package a.b.a.b;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface q {
    void onSkuDetailsResponse(h billingResult, List<SkuDetails> skuDetailsList);
}
