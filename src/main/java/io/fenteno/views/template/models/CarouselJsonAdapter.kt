/*
 * Converts Carousel to and from JSON with Moshi, handing the page control, component list, tap
 * action and style map to their own adapters from the same Moshi instance. fromJson treats the
 * fields in two groups. The first eight keys feed the constructor and are tracked in a bit mask,
 * so missing ones take constructor defaults. components, on_tap, focusable, type, state and styles
 * are assigned as properties after the object exists. toJson writes all fourteen keys in the order
 * of the options list, and the constructor that fills in defaults is looked up once and cached in
 * constructorRef.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.Types
import io.fenteno.ext.ComponentState
import java.lang.reflect.Constructor

internal class CarouselJsonAdapter(
    moshi: com.squareup.moshi.Moshi,
) : com.squareup.moshi.JsonAdapter<Carousel>() {
    /**
     * Indices 0 to 7 are constructor parameters and 8 to 13 are properties set after construction;
     * the when branches in fromJson depend on this order. The JSON key on_tap feeds the property
     * named action.
     */
    private val options: com.squareup.moshi.JsonReader.Options =
        com.squareup.moshi.JsonReader.Options.of("page_control", "space_between_tiles", "bounces",
            "page_control_position", "tile_width", "autoplay", "interval", "infinite", "components",
            "on_tap", "focusable", "type", "state", "styles")

    private val nullablePageControlAdapter: com.squareup.moshi.JsonAdapter<PageControl?> =
        moshi.adapter(PageControl::class.java, emptySet(), "pageControl")

    private val nullableIntAdapter: com.squareup.moshi.JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "spaceBetweenTiles")

    private val nullableBooleanAdapter: com.squareup.moshi.JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "bounces")

    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "pageControlPosition")

    private val nullableLongAdapter: com.squareup.moshi.JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "interval")

    /**
     * List elements may be null, as the element type allows.
     */
    private val nullableListOfNullableComponentAdapter: com.squareup.moshi.JsonAdapter<List<Component?>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Component::class.java), emptySet(),
            "components")

    private val nullableActionAdapter: com.squareup.moshi.JsonAdapter<Action?> =
        moshi.adapter(Action::class.java, emptySet(), "action")

    /**
     * type and state use adapters typed as non-null. In fromJson, a JSON null for either of them
     * is turned into an error through unexpectedNull rather than stored.
     */
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "type")

    private val componentStateAdapter: com.squareup.moshi.JsonAdapter<ComponentState> =
        moshi.adapter(ComponentState::class.java, emptySet(), "state")

    private val nullableMapOfStringStyleAdapter: com.squareup.moshi.JsonAdapter<Map<String, Style>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Style::class.java), emptySet(), "styles")

    @Volatile
    private var constructorRef: Constructor<Carousel>? = null

    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Carousel").append(')')
    }

    override fun fromJson(reader: com.squareup.moshi.JsonReader): Carousel {
        var pageControl: PageControl? = null
        var spaceBetweenTiles: Int? = null
        var bounces: Boolean? = null
        var pageControlPosition: String? = null
        var tileWidth: String? = null
        var autoplay: Boolean? = null
        var interval: Long? = null
        var infinite: Boolean? = null
        var components: List<Component?>? = null
        // The _set flags tell an explicit JSON null apart from a missing key for the nullable
        // properties. A null that is present overwrites the object's own value, while a missing
        // key keeps it.
        var components_set = false
        var action: Action? = null
        var action_set = false
        var focusable: Boolean? = null
        var focusable_set = false
        // type and state need no flag: null here can only mean the key was absent, because a JSON
        // null throws while reading.
        var type: String? = null
        var state: ComponentState? = null
        var styles: Map<String, Style>? = null
        var styles_set = false
        // Bits 1 through 128 track the eight constructor keys. A set bit means that key was
        // missing and its default applies.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    pageControl = nullablePageControlAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    spaceBetweenTiles = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    bounces = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    pageControlPosition = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    tileWidth = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 16.inv()
                }
                5 -> {
                    autoplay = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 32.inv()
                }
                6 -> {
                    interval = nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 64.inv()
                }
                7 -> {
                    infinite = nullableBooleanAdapter.fromJson(reader)
                    mask0 = mask0 and 128.inv()
                }
                8 -> {
                    components = nullableListOfNullableComponentAdapter.fromJson(reader)
                    components_set = true
                }
                9 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    action_set = true
                }
                10 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusable_set = true
                }
                11 -> {
                    // A JSON null here stops parsing with an exception that names the field and
                    // the reader path.
                    type = stringAdapter.fromJson(reader) ?: throw
                            com.squareup.moshi.internal.Util.unexpectedNull("type", "type", reader)
                }
                12 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw
                            com.squareup.moshi.internal.Util.unexpectedNull("state", "state", reader)
                }
                13 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    styles_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff00 has all eight low bits clear, so every constructor key was present. If
        // bounces is the only one present, mask0 is 0xfffffffb and the else branch supplies
        // defaults for the other seven.
        if (mask0 == 0xffffff00.toInt()) {
            val result = Carousel(
                pageControl = pageControl,
                spaceBetweenTiles = spaceBetweenTiles,
                bounces = bounces,
                pageControlPosition = pageControlPosition,
                tileWidth = tileWidth,
                autoplay = autoplay,
                interval = interval,
                infinite = infinite,
            )
            // These six assignments are repeated in the else branch and must stay identical there.
            // For example, with "components": null in the JSON and no type key, components becomes
            // null while type keeps the value the constructor set.
            result.components = if (components_set) components else result.components
            result.action = if (action_set) action else result.action
            result.focusable = if (focusable_set) focusable else result.focusable
            result.type = type ?: result.type
            result.state = state ?: result.state
            result.styles = if (styles_set) styles else result.styles
            return result
        } else {
            // The parameter types must exactly match the eight constructor parameters, then the
            // int mask, then the marker class; the marker argument is passed as null.
            val localConstructor: Constructor<Carousel> = this.constructorRef ?:
                Carousel::class.java.getDeclaredConstructor(PageControl::class.java, Int::class.javaObjectType, Boolean::class.javaObjectType, String::class.java, String::class.java, Boolean::class.javaObjectType, Long::class.javaObjectType, Boolean::class.javaObjectType, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            val result = localConstructor.newInstance(
                pageControl,
                spaceBetweenTiles,
                bounces,
                pageControlPosition,
                tileWidth,
                autoplay,
                interval,
                infinite,
                mask0,
                null,
            )
            // These are the same property overrides as in the branch where all keys were present.
            result.components = if (components_set) components else result.components
            result.action = if (action_set) action else result.action
            result.focusable = if (focusable_set) focusable else result.focusable
            result.type = type ?: result.type
            result.state = state ?: result.state
            result.styles = if (styles_set) styles else result.styles
            return result
        }
    }

    /**
     * type and state go through their non-null adapters. The other values may be null, and then
     * whether their keys are written depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: Carousel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("page_control")
        nullablePageControlAdapter.toJson(writer, value_.pageControl)
        writer.name("space_between_tiles")
        nullableIntAdapter.toJson(writer, value_.spaceBetweenTiles)
        writer.name("bounces")
        nullableBooleanAdapter.toJson(writer, value_.bounces)
        writer.name("page_control_position")
        nullableStringAdapter.toJson(writer, value_.pageControlPosition)
        writer.name("tile_width")
        nullableStringAdapter.toJson(writer, value_.tileWidth)
        writer.name("autoplay")
        nullableBooleanAdapter.toJson(writer, value_.autoplay)
        writer.name("interval")
        nullableLongAdapter.toJson(writer, value_.interval)
        writer.name("infinite")
        nullableBooleanAdapter.toJson(writer, value_.infinite)
        writer.name("components")
        nullableListOfNullableComponentAdapter.toJson(writer, value_.components)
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
