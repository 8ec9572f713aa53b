package io.fenteno.views

import org.json.JSONArray
import org.json.JSONObject

/** The object as a map; JSON nulls are left out, nested objects and arrays become maps and lists. */
fun JSONObject.toMap(): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    keys().forEach { key -> toPlain(get(key))?.let { map[key] = it } }
    return map
}

private fun toPlain(value: Any?): Any? = when (value) {
    null, JSONObject.NULL -> null
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).mapNotNull { toPlain(value.get(it)) }
    else -> value
}
