/*
 * Maps JSON objects with eight known keys to ProductProperty and back. Three nullable adapters
 * from Moshi are shared by type: one for doubles, one for strings and one for ints. The position
 * of each key in options is both the selectName result and the bit it clears in a presence mask.
 * After the object ends, a mask with all eight low bits cleared calls the constructor directly.
 * Otherwise the cached default-argument constructor receives the mask, so only missing keys take
 * their defaults.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-reproduction of the ProductPropertyJsonAdapter class generated
 * by Moshi. Used for parsing object in json format.
 */
internal class ProductPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ProductProperty>() {
    /**
     * The order here fixes indices 0 to 7 and must stay in step with the when branches, the mask
     * bits and the constructor parameter order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "amount",
            "currency",
            "intro_amount",
            "intro_period",
            "intro_duration",
            "intro_cycles",
            "android_product_id",
            "vendor_id",
        )

    private val nullableDoubleAdapter: JsonAdapter<Double?> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "amount")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "currency")

    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "introDuration")

    /**
     * 37 is the length of "GeneratedJsonAdapter(ProductProperty)": 21 + 15 + 1.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("ProductProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): ProductProperty {
        var amount: Double? = null
        var currency: String? = null
        var introAmount: Double? = null
        var introPeriod: String? = null
        var introDuration: Int? = null
        var introCycles: Int? = null
        var android_product_id: String? = null
        var vendorId: String? = null

        reader.beginObject()
        // Bit n is cleared when key n is read. Reading all eight gives -1 with the low byte
        // zeroed, which is 0xffffff00.
        var _mask: Int = -1
        flattened@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys outside the eight are skipped along with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                // Each key clears its own bit even when its value is null, so a present null
                // overrides the property's default. A repeated key just takes the later value.
                0 -> {
                    amount = nullableDoubleAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffe.toInt()
                }

                1 -> {
                    currency = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffd.toInt()
                }

                2 -> {
                    introAmount = nullableDoubleAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffb.toInt()
                }

                3 -> {
                    introPeriod = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffff7.toInt()
                }

                4 -> {
                    introDuration = nullableIntAdapter.fromJson(reader)
                    _mask = _mask and 0xffffffef.toInt()
                }

                5 -> {
                    introCycles = nullableIntAdapter.fromJson(reader)
                    _mask = _mask and 0xffffffdf.toInt()
                }

                6 -> {
                    android_product_id = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xffffffbf.toInt()
                }

                7 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xffffff7f.toInt()
                }
            }
        }
        reader.endObject()
        // Example: if "currency" is missing, bit 1 stays set, the mask is 0xffffff02, and the else
        // branch runs.
        if (_mask == 0xffffff00.toInt()) {
            return ProductProperty(
                amount,
                currency,
                introAmount,
                introPeriod,
                introDuration,
                introCycles,
                android_product_id,
                vendorId,
            )
        } else {
            // Bits still set mark the parameters Kotlin replaces with their defaults. The
            // placeholder nulls passed for those positions are ignored.
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(
                amount,
                currency,
                introAmount,
                introPeriod,
                introDuration,
                introCycles,
                android_product_id,
                vendorId,
                _mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    /**
     * All eight keys are written in options order. Null properties are handed to the nullable
     * adapters, and the writer's null handling decides how they appear.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: ProductProperty?,
    ) {
        // Non-null input is required; wrap with nullSafe() to accept null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("amount")
        nullableDoubleAdapter.toJson(writer, value_.amount)
        writer.name("currency")
        nullableStringAdapter.toJson(writer, value_.currency)
        writer.name("intro_amount")
        nullableDoubleAdapter.toJson(writer, value_.introAmount)
        writer.name("intro_period")
        nullableStringAdapter.toJson(writer, value_.introPeriod)
        writer.name("intro_duration")
        nullableIntAdapter.toJson(writer, value_.introDuration)
        writer.name("intro_cycles")
        nullableIntAdapter.toJson(writer, value_.introCycles)
        writer.name("android_product_id")
        nullableStringAdapter.toJson(writer, value_.android_product_id)
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<ProductProperty>? = null

    private val localConstructor: Constructor<ProductProperty>
        get() {
            var constructor = constructorRef
            if (constructor == null) {
                // The parameters are the eight property types in declaration order, then the int
                // mask and the marker. A mismatch makes getDeclaredConstructor throw
                // NoSuchMethodException on first use.
                constructor =
                    ProductProperty::class.java.getDeclaredConstructor(
                        Double::class.javaObjectType,
                        String::class.java,
                        Double::class.javaObjectType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaObjectType,
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                // The cache is unsynchronised. Concurrent first calls can each reflect, and the
                // last equivalent result is kept.
                constructorRef = constructor
            }
            return constructor
        }
}
