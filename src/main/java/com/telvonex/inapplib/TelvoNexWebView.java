/*
 * A WebView set up for the consent UI. Every constructor runs the same init, which turns on
 * JavaScript, DOM and database storage, popups and geolocation, and sets a transparent background
 * and a TelvoNexWebviewClient. resolvePromise answers a pending JavaScript promise by calling
 * window.trfCmpResolvePromise with the id and a JSON result.
 */
package com.telvonex.inapplib;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

public class TelvoNexWebView extends WebView {
    public TelvoNexWebView(Context context) {
        super(context);
        init();
    }

    public TelvoNexWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TelvoNexWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(false);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setGeolocationEnabled(true);
        setWebViewClient(new TelvoNexWebviewClient());
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void resolvePromise(final String promiseId, final JSONObject result) {
        final WebView webView = this;
        // loadUrl is posted to the main thread so that callers on any thread can use it, and the
        // call runs later, after this method returns. The result is inlined as its JSON text,
        // which JavaScript reads as an object literal.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The id is passed as an escaped JS string literal
                webView.loadUrl("javascript:window.trfCmpResolvePromise("+JSONObject.quote(promiseId)+", "+result.toString()+")");
            }
        });
    }
}
