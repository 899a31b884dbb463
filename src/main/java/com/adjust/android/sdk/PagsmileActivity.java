package com.adjust.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The Pagsmile wallet binding page. It loads the "url" extra; the page calls PWA.bindSuc(uuid) once
 * the wallet is bound. Leaving before that returns RESULT_CANCELED with the amount.
 */
public class PagsmileActivity extends Activity {
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        amount = getIntent().getStringExtra("amount");
        // The cancel result is set first, so back or any other exit before bindSuc returns
        // RESULT_CANCELED with the amount.
        setResult(RESULT_CANCELED, new Intent().putExtra("amount", amount));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The page's script calls this object by the name "PWA". Only methods marked
        // @JavascriptInterface can be reached from it.
        webView.addJavascriptInterface(this, "PWA");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * WebView runs interface calls on its own background thread, not on the main thread.
     */
    @JavascriptInterface
    public void bindSuc(String uuid) {
        // 112 is the binding's success result that SdkBridge.onActivityResult expects
        setResult(112, new Intent().putExtra("uuid", uuid).putExtra("amount", amount));
        finish();
    }
}
