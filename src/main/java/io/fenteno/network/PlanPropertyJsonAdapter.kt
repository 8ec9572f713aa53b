/*
 * Converts between JSON objects carrying a "vendor_id" key and PlanProperty values, reading and
 * writing the value through a nullable string adapter from the Moshi instance. fromJson records in
 * a bitmask whether the key appeared. It then builds the result with the plain constructor, or,
 * when the key was absent, with Kotlin's default-argument constructor. That constructor is found
 * by reflection once and cached in constructorRef. toJson always emits the one key.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-reproduction of the PlanPropertyJsonAdapter class generated
 * by Moshi. Used for parsing object in json format.
 */
internal class PlanPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlanProperty>() {
    private val options: JsonReader.Options = JsonReader.Options.of("vendor_id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "vendorId")

    /**
     * Capacity 34 is the exact length of "GeneratedJsonAdapter(PlanProperty)": 21 + 12 + 1.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("PlanProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): PlanProperty {
        var vendorId: String? = null

        reader.beginObject()
        // All bits start set, meaning "use the default". Reading vendor_id clears bit 0, even when
        // its JSON value is null, so an explicit null is kept rather than swapped for the default.
        var _mask: Int = -1
        flattened@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName returns -1 for any key not in options, and both the key and its
                    // value are skipped, so unknown fields never fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffe.toInt()
                }
            }
        }
        reader.endObject()
        if (_mask == 0xfffffffe.toInt()) {
            return PlanProperty(vendorId)
        } else {
            // Reached only when vendor_id was missing: the mask stays -1 with bit 0 set, so the
            // constructor applies vendorId's default instead of the null held here.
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
        value_: PlanProperty?,
    ) {
        // A null value has to be handled by wrapping this adapter with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<PlanProperty>? = null

    private val localConstructor: Constructor<PlanProperty>
        get() {
            // The lookup runs on first use. Racing threads may each repeat it, but each stores an
            // equivalent constructor, and @Volatile makes the stored reference visible across
            // threads.
            var constructor = constructorRef
            if (constructor == null) {
                constructor =
                    PlanProperty::class.java.getDeclaredConstructor(
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                constructorRef = constructor
            }
            return constructor
        }
}
