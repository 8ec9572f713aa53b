/*
 * Converts PLYReceipt to and from a JSON object with the keys id, validation_status and
 * error_message. The id is required: a JSON null raises unexpectedNull while it is read, and an
 * absent id raises missingProperty after the object ends. The two optional keys clear bits in
 * mask0, which fromJson uses to choose between the direct constructor and the cached defaults
 * constructor.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.PLYReceiptStatus
import java.lang.reflect.Constructor

class PLYReceiptJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYReceipt>() {

    /**
     * Indices 0, 1 and 2 in the when branches follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
                                                                    "validation_status",
                                                                    "error_message")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullablePLYReceiptStatusAdapter: JsonAdapter<PLYReceiptStatus?> =
            moshi.adapter(PLYReceiptStatus::class.java, emptySet(), "validationStatus")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "errorMessage")

    @Volatile
    private var constructorRef: Constructor<PLYReceipt>? = null

    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("PLYReceipt").append(')')
        }

    override fun fromJson(reader: JsonReader): PLYReceipt {
        // Stays null until the id key is read, so a non-null value after the loop proves the key
        // was present.
        var id: String? = null
        var validationStatus: PLYReceiptStatus? = null
        var errorMessage: String? = null
        // Only bits 1 and 2 are tracked. The id has no bit because it must be supplied.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = stringAdapter.fromJson(reader)
                    // A present but null id is rejected here instead of being treated as missing,
                    // so the error names the actual cause.
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                }
                1 -> {
                    validationStatus = nullablePLYReceiptStatusAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    errorMessage = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff9 is -1 with bits 1 and 2 cleared, meaning both optional keys appeared, while
        // bit 0 stays set. For a receipt with only id and validation_status, the mask is
        // 0xfffffffb, so the defaults constructor supplies errorMessage.
        if (mask0 == 0xfffffff9.toInt()) {
            @Suppress("UNCHECKED_CAST")
            return PLYReceipt(
                id ?: throw Util.missingProperty("id", "id", reader),
                validationStatus,
                errorMessage,
            )
        } else {
            val localConstructor: Constructor<PLYReceipt> = this.constructorRef ?:
            PLYReceipt::class.java.getDeclaredConstructor(String::class.java,
                    PLYReceiptStatus::class.java, String::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                validationStatus,
                errorMessage,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all three keys. The nullable adapters accept a null status or message, while id goes
     * through the non-null string adapter.
     */
    override fun toJson(writer: JsonWriter, value: PLYReceipt?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("validation_status")
        nullablePLYReceiptStatusAdapter.toJson(writer, value.validationStatus)
        writer.name("error_message")
        nullableStringAdapter.toJson(writer, value.errorMessage)
        writer.endObject()
    }
}
