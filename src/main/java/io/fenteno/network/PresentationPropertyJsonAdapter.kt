/*
 * Reads and writes PresentationProperty as a JSON object whose only recognised key is "vendor_id",
 * using a nullable string adapter from Moshi for the value. Parsing tracks with a bitmask whether
 * that key was present. That mask decides between the direct constructor and the reflective
 * default-argument constructor, which is looked up lazily and kept in constructorRef for later
 * calls. Writing always emits "vendor_id", passing nulls to the string adapter.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-reproduction of the PresentationPropertyJsonAdapter class generated
 * by Moshi. Used for parsing object in json format.
 */
internal class PresentationPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PresentationProperty>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vendor_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "vendorId")

    /**
     * 42 is the length of "GeneratedJsonAdapter(PresentationProperty)": 21 + 20 + 1.
     */
    override fun toString(): String = buildString(42) {
        append("GeneratedJsonAdapter(").append("PresentationProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): PresentationProperty {
        var vendorId: String? = null

        reader.beginObject()
        // Bit 0 stands for vendor_id. It is cleared as soon as the key is read, whatever the
        // value, so {"vendor_id": null} yields a null vendorId, not the default.
        var _mask: Int = -1
        flattened@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unrecognised keys come back as -1 and are discarded with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                // A repeated key overwrites the earlier value, and clearing an already-cleared bit
                // changes nothing.
                0 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        if (_mask == 0xfffffffe.toInt()) {
            return PresentationProperty(vendorId)
        } else {
            // The key was absent, so bit 0 is still set and Kotlin fills vendorId from its
            // declared default. The null passed here is ignored for that parameter.
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(
                vendorId,
                _mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: PresentationProperty?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<PresentationProperty>? = null

    private val localConstructor: Constructor<PresentationProperty>
        get() {
            // Racing first calls may both reflect, and the later write simply replaces an
            // equivalent constructor.
            var constructor = constructorRef
            if (constructor == null) {
                constructor =
                    PresentationProperty::class.java.getDeclaredConstructor(
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                constructorRef = constructor
            }
            return constructor
        }
}
