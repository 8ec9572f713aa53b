/*
 * Configures the Moshi instance used for parsing and keeps one lazily created copy for shared use.
 * Template components are chosen polymorphically from their "type" field. Several enums get a
 * fixed fallback, so an unrecognized string becomes a chosen constant instead of raising an error.
 */
package io.fenteno.network

import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.EnumJsonAdapter
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory
import io.fenteno.ext.ActionType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Direction
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.StoreType
import io.fenteno.ext.Type
import io.fenteno.models.PLYPlanUpdatePolicy
import io.fenteno.views.template.models.Carousel
import io.fenteno.views.template.models.Component
import io.fenteno.views.template.models.Frame
import io.fenteno.views.template.models.Image
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.models.Loader
import io.fenteno.views.template.models.Lottie
import io.fenteno.views.template.models.Scroll
import io.fenteno.views.template.models.Separator
import io.fenteno.views.template.models.Spacer
import io.fenteno.views.template.models.Stack
import io.fenteno.views.template.models.Video

object PLYMoshiProvider {
    /**
     * Kotlin's default synchronized lazy runs buildMoshi at most once, on the first read of moshi.
     */
    private val moshiDelegate: Lazy<Moshi> = lazy { buildMoshi() }

    /**
     * Being public, this can also be called directly to get an independent instance with its own
     * adapters, separate from the cached one.
     */
    fun buildMoshi(): Moshi = Moshi.Builder()
        .add(
            PolymorphicJsonAdapterFactory.of(Component::class.java, "type")
                .withSubtype(Stack::class.java, "hstack")
                .withSubtype(Stack::class.java, "vstack")
                .withSubtype(Frame::class.java, "zstack")
                .withSubtype(Scroll::class.java, "scroll")
                .withSubtype(Carousel::class.java, "carousel")
                .withSubtype(Video::class.java, "video")
                .withSubtype(Image::class.java, "image")
                .withSubtype(Lottie::class.java, "lottie")
                .withSubtype(Label::class.java, "label")
                .withSubtype(Spacer::class.java, "spacer")
                .withSubtype(Loader::class.java, "loader")
                .withSubtype(Separator::class.java, "separator")
                .withDefaultValue(Spacer())
        )
        .add(ActionType::class.java, EnumJsonAdapter.create(ActionType::class.java).withUnknownFallback(ActionType.select_plan))
        .add(ComponentState::class.java, EnumJsonAdapter.create(ComponentState::class.java).withUnknownFallback(ComponentState.normal))
        .add(Type::class.java, EnumJsonAdapter.create(Type::class.java).withUnknownFallback(Type.vstack))
        .add(Direction::class.java, EnumJsonAdapter.create(Direction::class.java).withUnknownFallback(Direction.vertical))
        .add(
            PLYReceiptStatus::class.java,
            EnumJsonAdapter.create(PLYReceiptStatus::class.java)
                .withUnknownFallback(PLYReceiptStatus.VERIFYING)
        )
        .add(
            DistributionType::class.java,
            EnumJsonAdapter.create(DistributionType::class.java)
                .withUnknownFallback(DistributionType.UNKNOWN)
        )
        .add(
            PLYPlanUpdatePolicy::class.java,
            EnumJsonAdapter.create(PLYPlanUpdatePolicy::class.java)
                .withUnknownFallback(PLYPlanUpdatePolicy.IMMEDIATE_WITH_TIME_PRORATION)
        )
        .add(
            StoreType::class.java,
            EnumJsonAdapter.create(StoreType::class.java)
                .withUnknownFallback(StoreType.NONE)
        )
        .build()

    /**
     * Every read returns the single instance built by moshiDelegate.
     */
    val moshi: Moshi
        get() = moshiDelegate.value
}
