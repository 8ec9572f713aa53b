/*
 * Converts PLYReceiptResponse to and from a JSON object whose single key, receipt, holds a nested
 * receipt read by Moshi's PLYReceipt adapter. Bit 0 of mask0 records whether the key appeared. If
 * it did, even as null, fromJson uses the direct constructor. If it did not, fromJson uses the
 * cached defaults constructor, so receipt takes its declared default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYReceiptResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYReceiptResponse>() {

    /**
     * selectName returns 0 for receipt and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("receipt")

    private val nullablePLYReceiptAdapter: JsonAdapter<PLYReceipt?> =
            moshi.adapter(PLYReceipt::class.java, emptySet(), "receipt")

    /**
     * The defaults constructor is looked up by reflection; it is cached the first time
     * so the lookup is not repeated for every constructed object.
     */
    @Volatile
    private var constructorRef: Constructor<PLYReceiptResponse>? = null

    override fun toString(): String = buildString(40) {
            append("GeneratedJsonAdapter(").append("PLYReceiptResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): PLYReceiptResponse {
        var receipt: PLYReceipt? = null
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    receipt = nullablePLYReceiptAdapter.fromJson(reader)
                    // Cleared even when the value was JSON null, because an explicit null counts
                    // as supplied.
                    mask0 = mask0 and 1.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared. An empty object {} leaves the mask at -1 and takes
        // the reflective path.
        if (mask0 == 0xfffffffe.toInt()) {
            return PLYReceiptResponse(
                receipt,
            )
        } else {
            val localConstructor: Constructor<PLYReceiptResponse> = this.constructorRef ?:
            PLYReceiptResponse::class.java.getDeclaredConstructor(PLYReceipt::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The mask tells the constructor that receipt was not supplied, and null fills the
            // marker parameter.
            return localConstructor.newInstance(
                receipt,
                mask0,
                null
            )
        }
    }

    /**
     * Writes the receipt key even when its value is null, and leaves that null to the nullable
     * adapter.
     */
    override fun toJson(writer: JsonWriter, value: PLYReceiptResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("receipt")
        nullablePLYReceiptAdapter.toJson(writer, value.receipt)
        writer.endObject()
    }
}
