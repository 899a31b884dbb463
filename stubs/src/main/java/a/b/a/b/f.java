// Part of the Google Play billing stand-in, under the code's names: the connection callbacks.
package a.b.a.b;

public interface f {
    void onBillingSetupFinished(h billingResult);

    void onBillingServiceDisconnected();
}
