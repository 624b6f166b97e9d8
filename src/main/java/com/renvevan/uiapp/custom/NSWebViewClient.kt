package com.renvevan.uiapp.custom

import android.webkit.WebViewClient

/**
 * Set as the lesson WebView's client so that the pages and the links inside them open in the
 * app's WebView instead of a browser (WebViewClient's default). Loading progress is shown by the
 * caller's WebChromeClient.
 */
class NSWebViewClient : WebViewClient()
