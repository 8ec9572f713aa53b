package io.fenteno.network

import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/** Reads an object's fields: `read` gets the index of each name of `options`; other names are skipped. */
internal inline fun JsonReader.readFields(options: JsonReader.Options, read: (Int) -> Unit) {
    beginObject()
    while (hasNext()) {
        when (val index = selectName(options)) {
            -1 -> {
                skipName()
                skipValue()
            }
            else -> read(index)
        }
    }
    endObject()
}

/** Writes an object whose fields `write` adds. */
internal inline fun JsonWriter.writeObject(write: JsonWriter.() -> Unit) {
    beginObject()
    write()
    endObject()
}
