/*
 * Loads each link the page opens back into the same WebView and returns true, keeping navigation
 * inside it.
 */
package com.zenrilio.findphone.notouch.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class UrlLoadingWebViewClient internal constructor() : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        if (url != null && view != null) {
            view.loadUrl(url)
        }
        return true
    }

}
