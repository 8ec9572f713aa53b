/*
 * A base adapter for models that hold a single string field, and three adapters built on it. Each
 * subclass names the field and supplies create and valueOf. The base passes the field's value to
 * create when reading, and writes the result of valueOf under the same name.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/** The adapter of a property holding one string field. */
abstract class SingleStringJsonAdapter<T : Any>(moshi: Moshi, private val field: String) : JsonAdapter<T>() {
    private val options = JsonReader.Options.of(field)
    private val stringAdapter = moshi.adapter(String::class.java)

    abstract fun create(value: String?): T
    abstract fun valueOf(property: T): String?

    override fun fromJson(reader: JsonReader): T {
        var value: String? = null
        // Any other field is skipped, and a missing field leaves null, so create must accept a
        // null value.
        reader.readFields(options) { value = stringAdapter.fromJson(reader) }
        return create(value)
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name(field)
            stringAdapter.toJson(this, valueOf(value))
        }
    }
}

class ErrorPropertiesJsonAdapter(moshi: Moshi) : SingleStringJsonAdapter<ErrorProperties>(moshi, "message") {
    override fun create(value: String?) = ErrorProperties(value)
    override fun valueOf(property: ErrorProperties) = property.message
}

/**
 * UrlProperty and DeeplinkProperty share the field name "url", so their JSON has the same shape.
 */
class UrlPropertyJsonAdapter(moshi: Moshi) : SingleStringJsonAdapter<UrlProperty>(moshi, "url") {
    override fun create(value: String?) = UrlProperty(value)
    override fun valueOf(property: UrlProperty) = property.url
}

class DeeplinkPropertyJsonAdapter(moshi: Moshi) : SingleStringJsonAdapter<DeeplinkProperty>(moshi, "url") {
    override fun create(value: String?) = DeeplinkProperty(value)
    override fun valueOf(property: DeeplinkProperty) = property.url
}
