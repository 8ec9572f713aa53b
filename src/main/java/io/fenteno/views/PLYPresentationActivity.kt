package io.fenteno.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import io.fenteno.ext.Fenteno

/**
 * Shows a paywall the SDK opens by itself (from a deep link). Its result goes to the default
 * result handler; closing the paywall ends the activity.
 */
class PLYPresentationActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, Fenteno.presentationFragment(intent.getStringExtra(EXTRA_PRESENTATION)))
                .commit()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    companion object {
        private const val EXTRA_PRESENTATION = "presentationVendorId"

        fun newIntent(context: Context, presentationVendorId: String): Intent =
            Intent(context, PLYPresentationActivity::class.java).putExtra(EXTRA_PRESENTATION, presentationVendorId)
    }
}
