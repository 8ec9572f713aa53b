/*
 * Converts PLYUserDataRegistration to and from a JSON object whose key user holds the user data.
 * The property is required, so no mask or defaults constructor is needed. A null or absent user
 * ends reading with an exception, and any other keys are skipped.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PLYUserDataRegistrationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYUserDataRegistration>() {

    private val options: JsonReader.Options = JsonReader.Options.of("user")

    /**
     * Typed non-null, but fromJson still checks each result and rejects null.
     */
    private val userDataAdapter: JsonAdapter<UserData> = moshi.adapter(UserData::class.java,
            emptySet(), "userData")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("PLYUserDataRegistration").append(')')
        }

    override fun fromJson(reader: JsonReader): PLYUserDataRegistration {
        var userData: UserData? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    userData = userDataAdapter.fromJson(reader)
                    if (userData == null) {
                        // Names both the property userData and the JSON key user, so the error
                        // points at both.
                        throw Util.unexpectedNull("userData", "user", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated user key keeps the last value read. An absent key fails here with
        // missingProperty.
        return PLYUserDataRegistration(
            userData ?: throw Util.missingProperty("userData", "user", reader)
        )
    }

    /**
     * Throws instead of writing null. Wrapping this adapter with nullSafe() is how null values get
     * through.
     */
    override fun toJson(writer: JsonWriter, value: PLYUserDataRegistration?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("user")
        userDataAdapter.toJson(writer, value.userData)
        writer.endObject()
    }
}
