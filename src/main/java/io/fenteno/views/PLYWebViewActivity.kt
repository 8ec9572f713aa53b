/*
 * Builds a bare WebView in code and loads the url extra into it; newIntent packs the two extras
 * that onCreate reads back.
 */
package io.fenteno.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/** Shows a paywall link (terms, privacy...) in a web view, titled with the link's title. */
class PLYWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        // With a WebViewClient set, links tapped in the page load inside this web view rather than
        // being handed to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no url extra, the screen stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        /**
         * Internal so PLYTVLinkActivity reads the same keys.
         */
        internal const val EXTRA_URL = "url"
        internal const val EXTRA_TITLE = "title"

        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYWebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
