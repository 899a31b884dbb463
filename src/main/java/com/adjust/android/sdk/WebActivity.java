/*
 * Builds a small HTML page from three string extras of the starting Intent and shows it in a
 * WebView that fills the activity.
 */
package com.adjust.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows the player's redeem progress, the "email", "total" and "need" extras, in a small page.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
                + "<p>Email: " + escape("email") + "</p>"
                + "<p>Total: " + escape("total") + "</p>"
                + "<p>Need: " + escape("need") + "</p></body></html>";
        // The page is passed in as a UTF-8 string with no base URL.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private String escape(String extra) {
        // String.valueOf turns a missing extra into the text "null". htmlEncode then escapes
        // characters such as < and &, so each value shows as text, not as markup.
        return TextUtils.htmlEncode(String.valueOf(getIntent().getStringExtra(extra)));
    }
}
