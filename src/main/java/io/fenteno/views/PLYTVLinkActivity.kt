/*
 * Builds its whole screen in code: one centred TextView whose text comes from the
 * R.string.ply_tv_link format, filled with the title and the url. It reads its extras under the
 * keys PLYWebViewActivity defines, so both activities take intents of the same shape.
 */
package io.fenteno.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import io.fenteno.R

/** On a TV, which has no browser: shows the link's title and address to open on another device. */
class PLYTVLinkActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(PLYWebViewActivity.EXTRA_TITLE)
        val url = intent.getStringExtra(PLYWebViewActivity.EXTRA_URL)
        setTitle(title)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            textSize = 24f
            // A missing extra becomes an empty string, so the formatted message never shows the
            // word "null".
            text = getString(R.string.ply_tv_link, title ?: "", url ?: "")
        })
    }

    companion object {
        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYTVLinkActivity::class.java)
                .putExtra(PLYWebViewActivity.EXTRA_URL, url)
                .putExtra(PLYWebViewActivity.EXTRA_TITLE, title)
    }
}
