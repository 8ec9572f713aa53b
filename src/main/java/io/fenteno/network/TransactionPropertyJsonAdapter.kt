/*
 * Translates JSON objects with "original_transaction_identifier" and a nested "payment" object
 * into TransactionProperty and back. The string goes through a nullable string adapter. The nested
 * object is delegated to whatever adapter the Moshi instance supplies for TransactionPayment, so
 * its parsing rules apply inside this one. A two-bit presence mask chooses between the direct
 * constructor and a cached default-argument constructor that fills in absent keys.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Auto-reproduction of the TransactionPropertyJsonAdapter class generated
 * by Moshi. Used for parsing object in json format.
 */
internal class TransactionPropertyJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TransactionProperty>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("original_transaction_identifier", "payment")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "originalTransactionIdentifier")

    private val nullableTransactionPaymentAdapter: JsonAdapter<TransactionPayment?> =
        moshi.adapter(TransactionPayment::class.java, emptySet(), "payment")

    /**
     * 41 is the length of "GeneratedJsonAdapter(TransactionProperty)": 21 + 19 + 1.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("TransactionProperty").append(')')
    }

    override fun fromJson(reader: JsonReader): TransactionProperty {
        var originalTransactionIdentifier: String? = null
        var payment: TransactionPayment? = null

        reader.beginObject()
        // Bit 0 is the identifier and bit 1 is payment. Each is cleared on reading its key,
        // including when the value is null.
        var _mask: Int = -1
        flattened@ while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values, nested objects included, are skipped whole.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    originalTransactionIdentifier = nullableStringAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffe.toInt()
                }

                1 -> {
                    // Errors raised by the nested adapter, such as a null quantity inside payment,
                    // propagate out of this call unchanged.
                    payment = nullableTransactionPaymentAdapter.fromJson(reader)
                    _mask = _mask and 0xfffffffd.toInt()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both keys appeared. If, for example, payment was missing, the mask is
        // 0xfffffffe and payment's default comes from the else branch.
        if (_mask == 0xfffffffc.toInt()) {
            return TransactionProperty(
                originalTransactionIdentifier = originalTransactionIdentifier,
                payment = payment,
            )
        } else {
            // The still-set bits tell Kotlin which of the two arguments to replace with declared
            // defaults.
            @Suppress("UNCHECKED_CAST")
            return localConstructor.newInstance(
                originalTransactionIdentifier,
                payment,
                _mask,
                /* DefaultConstructorMarker */ null,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value_: TransactionProperty?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("original_transaction_identifier")
        nullableStringAdapter.toJson(writer, value_.originalTransactionIdentifier)
        writer.name("payment")
        // A null payment is passed to the nested adapter, and the writer decides how it appears.
        nullableTransactionPaymentAdapter.toJson(writer, value_.payment)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<TransactionProperty>? = null

    private val localConstructor: Constructor<TransactionProperty>
        get() {
            var constructor = constructorRef
            if (constructor == null) {
                // The nested parameter is looked up as TransactionPayment, followed by the int
                // mask and the marker. The result is cached, so the reflection runs once in the
                // usual case.
                constructor =
                    TransactionProperty::class.java.getDeclaredConstructor(
                        String::class.java, TransactionPayment::class.java, Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER,
                    )
                constructorRef = constructor
            }
            return constructor
        }
}
