/*
 * Converts JSON objects with "product_identifier" and "quantity" keys into TransactionPayment
 * values and back. The identifier may be null, but quantity goes through a primitive int adapter
 * and a JSON null for it is rejected with an exception. A two-bit mask records which keys
 * appeared. With both present the plain constructor is used; otherwise the reflected
 * default-argument constructor fills in the missing ones.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-reproduction of the TransactionPaymentJsonAdapter class generated
 * by Moshi. Used for parsing object in json format.
 */
internal class TransactionPaymentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TransactionPayment>() {
    private val options: JsonReader.Options = JsonReader.Options.of("product_identifier", "quantity")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "productIdentifier")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "quantity")

    /**
     * 40 equals the length of "GeneratedJsonAdapter(TransactionPayment)": 21 + 18 + 1.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("TransactionPayment").append(')')
    }

    override fun fromJson(reader: JsonReader): TransactionPayment {
        var productIdentifier: String? = null
        // 0 only fills the variable. When "quantity" is absent, bit 1 stays set and the
        // constructor substitutes quantity's own default for it.
        var quantity: Int = 0

        reader.beginObject()
        // Bit 0 tracks product_identifier and bit 1 tracks quantity. Both read gives 0xfffffffc.
        var _mask: Int = -1
        flattened@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    productIdentifier = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffe.toInt()
                }

                1 -> {
                    // A JSON null here makes unexpectedNull build a JsonDataException naming
                    // quantity and the reader's path, which is then thrown.
                    quantity =
                        intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("quantity", "quantity", reader)
                    _mask = _mask and 0xfffffffd.toInt()
                }

                else -> Unit
            }
        }
        reader.endObject()
        // Example: {"product_identifier":"a"} leaves the mask at 0xfffffffe. That misses this
        // check, so the else branch passes quantity 0 with bit 1 set, and the default is used.
        if (_mask == 0xfffffffc.toInt()) {
            return TransactionPayment(
                productIdentifier = productIdentifier,
                quantity = quantity,
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(
                productIdentifier,
                quantity,
                _mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TransactionPayment?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("product_identifier")
        nullableStringAdapter.toJson(writer, value_.productIdentifier)
        writer.name("quantity")
        // quantity is non-null, so it is always written as a number.
        intAdapter.toJson(writer, value_.quantity)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<TransactionPayment>? = null

    private val localConstructor: Constructor<TransactionPayment>
        get() {
            var constructor = constructorRef
            if (constructor == null) {
                // The arguments are String, int quantity, the int mask and the marker. The first
                // lookup result is cached in constructorRef and reused.
                constructor =
                    TransactionPayment::class.java.getDeclaredConstructor(
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                constructorRef = constructor
            }
            return constructor
        }
}
