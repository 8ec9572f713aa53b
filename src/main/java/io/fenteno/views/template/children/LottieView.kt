/*
 * Plays a Lottie animation with no compile-time dependency on the Lottie library. Class.forName
 * checks whether the library is present. If it is, the view is a LottieAnimationView that is built
 * and driven by reflection; otherwise it is a plain ImageView that setup leaves untouched.
 * Playback starts at the end of setup, resumes in onDisplayed and pauses in onHidden and
 * onDestroy.
 */
package io.fenteno.views.template.children

import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import io.fenteno.ext.PLYLogger
import io.fenteno.views.template.models.Lottie

internal class LottieView(
    context: Context,
    component: Lottie
) : ChildView<Lottie>(
    context,
    component
) {

    override val component: Lottie

    override val context: Context

    init {
        this.context = context
        this.component = component
    }

    /**
     * This runs after the init block above, so context is already assigned when
     * getLottieAnimationView uses it.
     */
    override val view: android.widget.ImageView = if (hasLottie()) getLottieAnimationView() else android.widget.ImageView(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        if (!hasLottie()) {
            return
        }

        view.post {

            // If height is defined
            if (componentMaxHeight > 0) {
                view.maxHeight = componentMaxHeight
            }

            // If width is defined
            if (componentMaxWidth > 0) {
                view.maxWidth = componentMaxWidth
            }

            // Methods are found with getDeclaredMethod on the view's runtime class. If the view
            // fell back to a plain ImageView, the first lookup throws, the remaining calls are
            // skipped and only a warning is logged.
            try {
                val lottieClass = view::class.java

                val setAnimationFromUrlMethod = lottieClass.getDeclaredMethod("setAnimationFromUrl", String::class.java)
                setAnimationFromUrlMethod.invoke(view, component.animationUrl)

                val enableMergePathsForKitKatAndAboveMethod = lottieClass.getDeclaredMethod("enableMergePathsForKitKatAndAbove", Boolean::class.java)
                enableMergePathsForKitKatAndAboveMethod.invoke(view, true)

                val setRepeatModeMethod = lottieClass.getDeclaredMethod("setRepeatMode", Integer.TYPE)
                setRepeatModeMethod.invoke(view, ValueAnimator.RESTART)

                val setRepeatCountMethod = lottieClass.getDeclaredMethod("setRepeatCount", Integer.TYPE)
                // A repeat of true loops forever; null or false gives a repeat count of 0, so the
                // animation plays once.
                setRepeatCountMethod.invoke(view, if (component.repeat == true) ValueAnimator.INFINITE else 0)
            } catch (e: Exception) {
                PLYLogger.w("Unable to call Lottie method", e)
            }

            // Without zoomToFill the view keeps whatever scale type it already has.
            if (component.zoomToFill == true) {
                view.scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
            }

            // Playback starts as soon as configuration ends, whether or not onDisplayed has been
            // called.
            play()
        }
    }

    override fun onDisplayed() {
        play()
    }

    override fun onHidden() {
        stop()
    }

    override fun onDestroy() {
        stop()
    }


    /**
     * Get LottieAnimationView using Reflection
     * Avoid Class not found exception
     */
    fun getLottieAnimationView() : android.widget.ImageView {
        // Any failure, such as a missing class or constructor, yields a plain ImageView, so the
        // view property always gets a value.
        return try {
            val clazz = Class.forName("com.airbnb.lottie.LottieAnimationView")
            val constructor = clazz.getDeclaredConstructor(Context::class.java)
            constructor.newInstance(context) as android.widget.ImageView
        } catch (e: Exception) {
            android.widget.ImageView(context)
        }
    }

    /**
     * Check if Lottie is included
     */
    fun hasLottie() : Boolean {
        // Called at construction and again by setup, play and stop, so each of those performs a
        // fresh class lookup.
        try {
            Class.forName("com.airbnb.lottie.LottieAnimationView")
            return true
        } catch (e: Exception) {
        }

        return false
    }

    /**
     * Play Lottie using reflection to avoid Class not found exception
     */
    fun play() {
        // Does nothing when the library is absent. If the library exists but the view is a plain
        // ImageView, the method lookup fails and is only logged.
        if (hasLottie()) {
            try {
                // Get class and methods by reflection
                val lottieClass = view::class.java
                val playAnimationMethod = lottieClass.getDeclaredMethod("playAnimation")

                // Invoke dynamically methods on LottieAnimationView
                playAnimationMethod.invoke(view)
            } catch (e: Exception) {
                PLYLogger.w("Unable to call Lottie method playAnimation", e)
            }
        }
    }

    /**
     * Pause Lottie using reflection to avoid Class not found exception
     */
    fun stop() {
        // Pauses rather than resets, so a later play call continues from the current frame.
        if (hasLottie()) {
            try {
                // Get class and methods by reflection
                val lottieClass = view::class.java
                val pauseAnimationMethod = lottieClass.getDeclaredMethod("pauseAnimation")

                // Invoke dynamically methods on LottieAnimationView
                pauseAnimationMethod.invoke(view)
            } catch (e: Exception) {
                PLYLogger.w("Unable to call Lottie method pauseAnimation", e)
            }
        }
    }
}
