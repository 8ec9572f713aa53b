/*
 * Plays a looping video from videoUrl in a PLYPlayerView, backed by an ExoPlayer built at
 * construction. Setup loads and prepares the media without starting it. After that, onDisplayed
 * plays, onHidden pauses and onDestroy releases the player, which cannot be used again afterwards.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import io.fenteno.views.template.models.Video
import io.fenteno.views.template.views.PLYPlayerView

internal class VideoView(
    context: Context,
    component: Video
) : ChildView<Video>(
    context, component
) {

    override val component: Video

    override val context: Context

    init {
        this.context = context
        this.component = component
    }

    override val view: PLYPlayerView = PLYPlayerView(context)

    // Bandwidth monitor
    private var bandwidthMeter: DefaultBandwidthMeter

    // Exoplayer
    private var exoPlayer: SimpleExoPlayer

    init {
        // The same bandwidth meter is handed to the player builder, so the player uses it for its
        // bandwidth estimates.
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()

        // Create exoplayer
        exoPlayer = SimpleExoPlayer.Builder(context)
            .setBandwidthMeter(bandwidthMeter)
            .build()
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        view.setParams(
            minWidth = componentMinWidth,
            maxWidth = componentMaxWidth,
            minHeight = componentMinHeight,
            maxHeight = componentMaxHeight
        )

        val mediaItem: MediaItem = MediaItem.fromUri(Uri.parse(component.videoUrl))
        // addMediaItem appends to the playlist, so each setup call adds one more entry.
        exoPlayer.addMediaItem(mediaItem)

        // Default false
        exoPlayer.playWhenReady = false

        // Prepare starts loading the media, but with playWhenReady false nothing plays until
        // onDisplayed calls play.
        exoPlayer.prepare()

        // Both fill and any unknown value zoom to fill the frame, cropping the video; only fit
        // keeps the whole frame visible.
        view.resizeMode = when (component.contentMode) {
            "fill" -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            "fit" -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            else -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }

        view.player = exoPlayer
        view.controllerAutoShow = false

        // A null isMuted is treated as unmuted, so the volume is full.
        if (component.isMuted == true) {
            exoPlayer.volume = 0F
        } else {
            exoPlayer.volume = 1F
        }


        // The controller is kept hidden three ways: a 1 ms timeout, an immediate hide, and a
        // listener that hides it again whenever it becomes visible.
        view.controllerShowTimeoutMs = 1
        // Repeats the whole playlist, so the video restarts each time it ends.
        exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
        view.hideController()
        view.setControllerVisibilityListener(StyledPlayerView.ControllerVisibilityListener { visibility: Int ->
            if (visibility == View.VISIBLE) {
                view.hideController()
            }
        })
    }

    override fun onHidden() {
        super.onHidden()
        exoPlayer.pause()
    }

    override fun onDisplayed() {
        super.onDisplayed()
        exoPlayer.play()
    }

    override fun onDestroy() {
        super.onDestroy()
        exoPlayer.release()
    }
}
