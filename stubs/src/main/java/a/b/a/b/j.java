// Part of the Google Play billing stand-in, under the code's names: the consume answer.
package a.b.a.b;

public interface j {
    void onConsumeResponse(h billingResult, String purchaseToken);
}
