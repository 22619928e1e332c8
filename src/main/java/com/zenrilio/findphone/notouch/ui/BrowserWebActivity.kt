/*
 * Opens a page in a WebView with JavaScript enabled, using the "extrs_title" extra as the title
 * bar text and loading the "extrs_url" extra. Links clicked on the page keep loading in the same
 * view through UrlLoadingWebViewClient.
 */
package com.zenrilio.findphone.notouch.ui

import android.os.Bundle
import android.webkit.WebView
import com.zenrilio.findphone.notouch.R
import com.zenrilio.findphone.notouch.base.BaseActivty

class BrowserWebActivity : BaseActivty() {
    override fun getLayoutId(): Int {
        return R.layout.activity_browser
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        tag = BrowserWebActivity::class.java.simpleName
        val title = intent.getStringExtra("extrs_title")
        val url = intent.getStringExtra("extrs_url")
        if (title != null) {
            titleBar?.setTitle(title, tag)
        }
        val webView: WebView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = UrlLoadingWebViewClient()

        // Without a URL extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url)
        }
    }

    companion object
}
