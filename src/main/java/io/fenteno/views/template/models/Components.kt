package io.fenteno.views.template.models

import com.squareup.moshi.JsonClass
import io.fenteno.ext.Direction

/** "hstack" or "vstack": children side by side or one below the other. */
@JsonClass(generateAdapter = true)
class Stack : ParentComponent() {
    init {
        type = "vstack"
    }
}

/** "zstack": children laid over each other. */
@JsonClass(generateAdapter = true)
class Frame : ParentComponent() {
    init {
        type = "zstack"
    }
}

@JsonClass(generateAdapter = true)
class Scroll(
    val child: Component? = null,
    val direction: Direction? = null
) : Component() {
    init {
        type = "scroll"
    }
}

@JsonClass(generateAdapter = true)
class Carousel(
    val pageControl: PageControl? = null,
    val spaceBetweenTiles: Int? = null,
    val bounces: Boolean? = null,
    val pageControlPosition: String? = null,
    val tileWidth: String? = null,
    val autoplay: Boolean? = null,
    val interval: Long? = null,
    val infinite: Boolean? = null
) : ParentComponent() {
    init {
        type = "carousel"
    }
}

/** The dots under a carousel; only their colours (selectedColor, unSelectedColor) are styled. */
@JsonClass(generateAdapter = true)
class PageControl : Component()

@JsonClass(generateAdapter = true)
class Lottie(
    val animationUrl: String? = null,
    val repeat: Boolean? = null,
    val zoomToFill: Boolean? = null
) : Component() {
    init {
        type = "lottie"
    }
}

/**
 * A text. `text` and `introText` may hold placeholders ("{{PRICE}}") filled from the plan named
 * by `planVendorId`; `introText` replaces `text` when that plan has an introductory offer.
 */
@JsonClass(generateAdapter = true)
class Label : Component() {
    var text: String? = null
    var introText: String? = null
    var planVendorId: String? = null
    var highlights: List<Highlight>? = null

    init {
        type = "label"
    }
}

@JsonClass(generateAdapter = true)
class Image : Component() {
    var imageUrl: String? = null
    var contentMode: String? = null
    var sizes: List<ImageSize>? = null

    init {
        type = "image"
    }
}

@JsonClass(generateAdapter = true)
class Video : Component() {
    var videoUrl: String? = null
    var contentMode: String? = null
    var isMuted: Boolean? = null

    init {
        type = "video"
    }
}

/** An empty space; also what an unknown component type becomes. */
@JsonClass(generateAdapter = true)
class Spacer : Component() {
    init {
        type = "spacer"
    }
}

@JsonClass(generateAdapter = true)
class Loader : Component() {
    init {
        type = "loader"
    }
}

/** A line; horizontal unless `isHorizontal` is false. */
@JsonClass(generateAdapter = true)
class Separator : Component() {
    var isHorizontal: Boolean? = null

    init {
        type = "separator"
    }
}
