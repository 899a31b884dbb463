// Part of the Google Play billing stand-in, under the code's names: the owned purchases answer.
package a.b.a.b;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface n {
    void onQueryPurchasesResponse(h billingResult, List<Purchase> purchases);
}
