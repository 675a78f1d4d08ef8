package com.telvonex.inapplib;

import android.webkit.WebViewClient;

/**
 * The WebViewClient of every TelvoNexWebView.
 */
public class TelvoNexWebviewClient extends WebViewClient {
}
