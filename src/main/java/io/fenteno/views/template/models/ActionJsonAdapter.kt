/*
 * Converts Action objects to and from JSON objects using Moshi, with the keys type,
 * plan_vendor_id, presentation_vendor_id, title and url. fromJson accepts the keys in any order,
 * skips unknown ones, and records in a bit mask which of the five keys it saw. toJson writes all
 * five keys in a fixed order. When keys are missing, fromJson uses a constructor that fills in
 * defaults; it finds that constructor by reflection once and caches it in constructorRef for later
 * calls.
 */
package io.fenteno.views.template.models

import io.fenteno.ext.ActionType
import java.lang.reflect.Constructor

internal class ActionJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<Action>() {
    /**
     * The position of each name here is the index that selectName returns in fromJson, so
     * reordering these strings would send values into the wrong fields.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of(
            "type",
            "plan_vendor_id",
            "presentation_vendor_id",
            "title",
            "url"
        )

    private val nullableActionTypeAdapter: com.squareup.moshi.JsonAdapter<ActionType?> =
        moshi.adapter(ActionType::class.java, emptySet(), "type")

    /**
     * This one adapter serves all four string fields.
     */
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "planVendorId")

    /**
     * Filled on first use. Two threads racing may each look it up, and either stored constructor
     * works because both lookups use the same signature.
     */
    @Volatile
    private var constructorRef: Constructor<Action>? = null

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Action").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Action {
        var type: ActionType? = null
        var planVendorId: String? = null
        var presentationVendorId: String? = null
        var title: String? = null
        var url: String? = null
        // Every bit starts set, and each key that is read clears its bit, so a bit still set means
        // that key was absent and its default applies. An explicit JSON null still clears the bit,
        // so null replaces the default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = nullableActionTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    planVendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    presentationVendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    url = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has all five low bits clear, meaning every key appeared and the plain
        // constructor suffices. If only type and url appear, mask0 is 0xffffffee and the else
        // branch lets the other three fields take their defaults.
        if (mask0 == 0xffffffe0.toInt()) {
            return Action(
                type = type,
                planVendorId = planVendorId,
                presentationVendorId = presentationVendorId,
                title = title,
                url = url,
            )
        } else {
            // This constructor takes the five values, then the int mask, then a marker argument
            // that is passed as null.
            val localConstructor: Constructor<Action> = this.constructorRef ?:
                Action::class.java.getDeclaredConstructor(ActionType::class.java, String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(type, planVendorId, presentationVendorId, title, url, mask0, null)

        }
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: Action?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableActionTypeAdapter.toJson(writer, value_.type)
        writer.name("plan_vendor_id")
        nullableStringAdapter.toJson(writer, value_.planVendorId)
        writer.name("presentation_vendor_id")
        nullableStringAdapter.toJson(writer, value_.presentationVendorId)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("url")
        nullableStringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
