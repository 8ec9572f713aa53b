/*
 * Converts Lottie objects to and from JSON objects with Moshi, handing each property's value to a
 * delegate adapter taken from the Moshi instance when this adapter is built. fromJson reads keys
 * in any order into locals and builds a Lottie from the three constructor properties, either
 * directly or through Kotlin's defaults constructor when some are absent. It then assigns the
 * remaining mutable properties on the result. toJson writes all eight keys in a fixed order, and
 * the reflected constructor cached in constructorRef is the only state kept between calls.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import java.lang.reflect.Constructor

internal class LottieJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Lottie>() {
    /**
     * selectName returns the position of the matching name in this list, so the branches in
     * fromJson must keep this order; unlisted keys yield -1 and are skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("animation_url", "repeat", "zoom_to_fill", "on_tap", "focusable",
        "type", "state", "styles")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "animationUrl")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "repeat")
    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, emptySet(), "action")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    private val componentStateAdapter: JsonAdapter<ComponentState> = moshi.adapter(ComponentState::class.java, emptySet(), "state")
    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java, Style::class.java), emptySet(),
        "styles")

    /**
     * Holds the defaults constructor after its first reflective lookup so later partial objects
     * skip reflection; volatile so a value cached on one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<Lottie>? = null

    override fun toString(): String = "GeneratedJsonAdapter(Lottie)"

    override fun fromJson(reader: JsonReader): Lottie {
        // Bit i is cleared when constructor argument i is read, and a still-set bit makes the
        // defaults constructor use that argument's declared default; starting at -1, reading all
        // three keys gives -1 & ~1 & ~2 & ~4 = -8.
        var mask0 = -1
        var animationUrl: String? = null
        var repeat: Boolean? = null
        var zoomToFill: Boolean? = null
        var action: Action? = null
        var focusable: Boolean? = null
        // Unlike the mask, these flags record that a key appeared even with a null value, so an
        // explicit null can replace a default after construction.
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false
        var onTapSet = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    animationUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    repeat = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    zoomToFill = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }

                3 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    onTapSet = true
                }

                4 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusableSet= true
                }

                5 -> {
                    // A null for type or state throws with the property and key names, so these
                    // locals stay null only when the key is absent.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }
                6 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                }

                7 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()

        // Instantiate the object
        val result = if (mask0 == -8) {
            // Reached only when all three constructor keys were present, so no reflection is
            // needed.
            Lottie(animationUrl, repeat, zoomToFill)
        } else {
            // Synthetic defaults constructor: the mask tells which arguments take their default value
            val localConstructorRef = constructorRef ?: Lottie::class.java.getDeclaredConstructor(
                String::class.java,
                Boolean::class.javaObjectType,
                Boolean::class.javaObjectType,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Example: JSON with only animation_url gives mask -2, so animationUrl is passed while
            // repeat and zoomToFill take their defaults; the trailing null fills the marker
            // parameter.
            localConstructorRef.newInstance(
                animationUrl,
                repeat,
                zoomToFill,
                mask0,
                null
            )
        }
        // Flagged properties take the parsed value even when null, while type and state fall back
        // to the constructed value when their key was absent, since a read value can never be
        // null.
        result.action = if (onTapSet) action else result.action
        result.focusable = if (focusableSet) focusable else result.focusable
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (!stylesSet) result.styles else styles

        return result
    }

    override fun toJson(writer: JsonWriter, value_: Lottie?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is written for every property; whether a null value then appears in the output
        // depends on the writer's null settings.
        writer.beginObject()
        writer.name("animation_url")
        nullableStringAdapter.toJson(writer, value_.animationUrl)
        writer.name("repeat")
        nullableBooleanAdapter.toJson(writer, value_.repeat)
        writer.name("zoom_to_fill")
        nullableBooleanAdapter.toJson(writer, value_.zoomToFill)
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value_.action)
        writer.name("focusable")
        nullableBooleanAdapter.toJson(writer, value_.focusable)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("state")
        componentStateAdapter.toJson(writer, value_.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value_.styles)
        writer.endObject()
    }
}
