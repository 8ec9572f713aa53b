/*
 * Converts PageControl objects to and from JSON with Moshi, handing each value to a delegate
 * adapter looked up from the Moshi instance when this adapter is built. fromJson collects the five
 * recognized keys in any order, creates a PageControl with its no-argument constructor, then
 * overwrites only the properties the JSON supplied. toJson writes all five keys in a fixed order,
 * and no state is kept between calls apart from the delegate adapters.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState

internal class PageControlJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PageControl>() {
    override fun toString(): String = "GeneratedJsonAdapter(PageControl)"

    /**
     * selectName returns the index of the matching name here, so the when branches in fromJson
     * must keep this order; unlisted keys yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("on_tap", "focusable", "type", "state", "styles")
    private val nullableActionAdapter: JsonAdapter<Action?> = moshi.adapter(Action::class.java, emptySet(), "action")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "focusable")
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")
    private val componentStateAdapter: JsonAdapter<ComponentState> = moshi.adapter(ComponentState::class.java, emptySet(), "state")
    private val nullableMapOfStringStyleAdapter: JsonAdapter<Map<String, Style>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java, Style::class.java), emptySet(),
        "styles")

    override fun fromJson(reader: JsonReader): PageControl {
        var action: Action? = null
        // These flags record that a key appeared even with a null value, so an explicit null can
        // replace the constructed default.
        var actionSet = false
        var focusable: Boolean? = null
        var focusableSet = false
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var stylesSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    actionSet = true
                }

                1 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusableSet = true
                }

                2 -> {
                    // A JSON null for type or state throws with the property and key names, so
                    // these locals are null only when the key was missing.
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }

                3 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                }

                4 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()

        // Instantiate the object
        val result = PageControl()
        result.action = if (actionSet) action else result.action
        result.focusable = if (focusableSet) focusable else result.focusable
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (!stylesSet) result.styles else styles

        return result
    }

    override fun toJson(writer: JsonWriter, value_: PageControl?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is written for every property; whether null values then appear depends on the
        // writer's null settings.
        writer.beginObject()
        writer.name("on_tap")
        nullableActionAdapter.toJson(writer, value_.action)
        writer.name("focusable")
        nullableBooleanAdapter.toJson(writer, value_.focusable)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("state")
        componentStateAdapter.toJson(writer, value_.state)
        writer.name("styles")
        nullableMapOfStringStyleAdapter.toJson(writer, value_.styles)
        writer.endObject()
    }
}
