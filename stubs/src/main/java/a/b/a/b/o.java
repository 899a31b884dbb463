// Part of the Google Play billing stand-in, under the code's names: the result of a purchase flow.
package a.b.a.b;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface o {
    void onPurchasesUpdated(h billingResult, List<Purchase> purchases);
}
