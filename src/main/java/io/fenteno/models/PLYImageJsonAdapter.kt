/*
 * Converts PLYImage to and from a JSON object with the keys "image_key" and "image_url". fromJson
 * reads the keys in any order and records which ones appeared in a bit mask. It then builds the
 * object either directly or through the Kotlin default-argument constructor, which is looked up by
 * reflection once and cached. toJson always writes both keys.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYImage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("image_key",
        "image_url")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "key")

    @Volatile
    private var constructorRef: Constructor<PLYImage>? = null

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("PLYImage").append(')') }
    }

    override fun fromJson(reader: JsonReader): PLYImage {
        var key: String? = null
        var url: String? = null
        // Every bit starts set. Reading key clears bit 0 and reading url clears bit 1, so a key
        // that is present overrides the property default even when its JSON value is null.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    key = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Both low bits are cleared only when both keys were present. With only "image_key", the
        // mask is 0xfffffffe, so the else branch runs and the set bit 1 tells the default
        // constructor to use the default for url.
        if (mask == 0xfffffffc.toInt()) {

            return PLYImage(
                key = key,
                url = url
            )
        } else {
            // The constructor lookup is kept in a volatile field. Two first calls that race may
            // both look it up, which only repeats the work. The trailing null passed below fills
            // the marker parameter.
            val localConstructor: Constructor<PLYImage> = this.constructorRef ?:
            PLYImage::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                key,
                url, 
                mask,
                null 
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: PLYImage?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image_key")
        nullableStringAdapter.toJson(writer, value_.key)
        writer.name("image_url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
