/*
 * Shows a remote image for an Image component. Setup defers its work with view.post, then applies
 * the max bounds and the scale type. It then picks the closest large-enough resolution through
 * getImageUrl and loads it with Coil.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import coil.load
import io.fenteno.common.isTV
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.template.models.Image

internal class ImageView(
    context: Context,
    component: Image
) : ChildView<Image>(
    context, component
) {

    override val component: Image

    override val context: Context

    /**
     * A plain platform ImageView is used when isTV reports true, and the AppCompat variant
     * otherwise; both are android.widget.ImageView, so the rest of the class treats them alike.
     */
    override val view: android.widget.ImageView = when(context.isTV()) {
        true ->  android.widget.ImageView(context)
        false -> AppCompatImageView(context)
    }

    init {
        this.context = context
        this.component = component
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        view.post {

            // If height is defined
            if (componentMaxHeight > 0) {
                view.maxHeight = componentMaxHeight
            }

            // If width is defined
            if (componentMaxWidth > 0) {
                view.maxWidth = componentMaxWidth
            }

            // We set to true Adjust bounds, in order to keep ratio of picture
            view.adjustViewBounds = true

            // The component's own contentMode takes precedence over the style's; any value other
            // than center or fit, including null, gives CENTER_CROP.
            view.scaleType = when(component.contentMode ?: component.style().contentMode) {
                "center" -> android.widget.ImageView.ScaleType.CENTER_INSIDE
                "fit" -> android.widget.ImageView.ScaleType.FIT_CENTER
                else -> android.widget.ImageView.ScaleType.CENTER_CROP
            }

            // The measured size is preferred; while a dimension is still 0 it is computed from the
            // style instead, with -1 passed as the fallback.
            val imageUrl = getImageUrl(
                width = when (view.measuredWidth > 0) {
                    true -> view.measuredWidth
                    false -> view.computeWidth(component.style().width, -1)
                },
                height = when (view.measuredHeight > 0) {
                    true -> view.measuredHeight
                    false -> view.computeHeight(component.style().height, -1)
                }
            )

            view.load(imageUrl)
        }
    }

    /**
     * Return adequate image from different resolutions
     */
    fun getImageUrl(width: Int, height: Int): String? {
        // Keeps only sizes at least as large as the target in both dimensions, and takes the one
        // with the smallest summed excess; entries with a null width or height are dropped. For
        // 300x200, the candidate 400x300 has excess 200 and 320x240 has 60, so 320x240 wins, while
        // 250x500 is excluded.
        val size = component.sizes?.filter { imageSize -> (imageSize.width?.let { it >= width } == true && imageSize.height?.let { it >= height } == true) }
            ?.sortedBy { imageSize -> ((imageSize.width ?: 0) - width) + ((imageSize.height ?: 0) - height) }
            ?.firstOrNull()
        // With no sizes, or none large enough, this falls back to imageUrl, which may itself be
        // null.
        return size?.url ?: component.imageUrl
    }
}
