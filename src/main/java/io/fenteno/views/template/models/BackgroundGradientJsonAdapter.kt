/*
 * Converts BackgroundGradient to and from a JSON object that holds a colors string list and a
 * float angle, using Moshi. fromJson records in a bit mask which keys appeared. It then calls
 * either the plain constructor or a cached constructor that fills in defaults. toJson always
 * writes both keys, in the same order.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Types
import java.lang.reflect.Constructor

internal class BackgroundGradientJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<BackgroundGradient>() {
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of("colors", "angle")

    private val nullableListOfStringAdapter: com.squareup.moshi.JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "colors")

    private val nullableFloatAdapter: com.squareup.moshi.JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "angle")

    @Volatile
    private var constructorRef: Constructor<BackgroundGradient>? = null

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("BackgroundGradient").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): BackgroundGradient {
        var colors: List<String>? = null
        var angle: Float? = null
        // Bit 1 stands for colors and bit 2 for angle. A bit left set means that key was missing.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    colors = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    angle = nullableFloatAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc has both low bits clear, meaning both keys were seen. A body with only colors
        // leaves mask0 at 0xfffffffe, so angle takes its default through the constructor below.
        if (mask0 == 0xfffffffc.toInt()) {
            return BackgroundGradient(
                colors = colors,
                angle = angle,
            )
        } else {
            // Cached across calls. The lookup needs these exact parameter types: the boxed Float,
            // the primitive int mask and the marker class.
            val localConstructor: Constructor<BackgroundGradient> = this.constructorRef ?:
                BackgroundGradient::class.java.getDeclaredConstructor(List::class.java, Float::class.javaObjectType, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask tells the constructor which arguments to replace with defaults; the marker
            // argument is passed as null.
            return localConstructor.newInstance(colors, angle, mask0, null)

        }
    }

    /**
     * Null fields go through the nullable adapters, so whether their keys appear in the output
     * depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: BackgroundGradient?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("colors")
        nullableListOfStringAdapter.toJson(writer, value_.colors)
        writer.name("angle")
        nullableFloatAdapter.toJson(writer, value_.angle)
        writer.endObject()
    }
}
