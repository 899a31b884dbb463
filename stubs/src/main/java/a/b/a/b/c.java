// Part of the Google Play billing stand-in, under the code's names: the acknowledge answer.
package a.b.a.b;

public interface c {
    void onAcknowledgePurchaseResponse(h billingResult);
}
