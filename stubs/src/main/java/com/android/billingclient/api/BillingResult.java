// Part of the Google Play billing stand-in: a billing result, its response code (0 OK, 1 user
// cancelled, 7 item already owned, 8 item not owned) and debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int code;
    private final String message;

    BillingResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getDebugMessage() {
        return message;
    }

    public int getResponseCode() {
        return code;
    }
}
