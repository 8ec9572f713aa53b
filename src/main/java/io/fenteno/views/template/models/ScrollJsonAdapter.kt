/*
 * Converts Scroll objects to and from JSON with Moshi, mapping the JSON key component to the child
 * property and handing each value to a delegate adapter from the Moshi instance. fromJson reads
 * keys in any order and builds a Scroll from child and direction, either directly or through
 * Kotlin's defaults constructor when either is missing, then assigns the mutable properties it
 * read. toJson writes all seven keys in a fixed order. The reflected constructor cached in
 * constructorRef is the only state kept between calls.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import io.fenteno.ext.Direction
import java.lang.reflect.Constructor

internal class ScrollJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Scroll>() {
    /**
     * The index of each name here is what selectName returns, so the branches in fromJson must
     * follow this order; unlisted keys give -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("component", "direction", "on_tap", "focusable",
        "type", "state", "styles")
    private val nullableComponentAdapter: JsonAdapter<Component?> =
        moshi.adapter(Component::class.java, emptySet(), "child")
    private val nullableDirectionAdapter: JsonAdapter<Direction?> = moshi.adapter(Direction::class.java, emptySet(), "direction")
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

    /**
     * Holds the defaults constructor after its first reflective lookup; volatile so a value cached
     * on one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<Scroll>? = null
    override fun toString(): String = "GeneratedJsonAdapter(Scroll)"

    override fun fromJson(reader: JsonReader): Scroll {
        // mask0 uses bit 0 for component and bit 1 for direction, clearing each as its key is
        // read, so both present gives -1 & ~1 & ~2 = -4; mask1 only records whether on_tap
        // appeared.
        var mask0 = -1
        var mask1 = 0
        var component: Component? = null
        var direction: Direction? = null
        var action: Action? = null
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
                    // A JSON null is accepted here and passed to the constructor as child.
                    component = nullableComponentAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    direction = nullableDirectionAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }

                2 -> {
                    action = nullableActionAdapter.fromJson(reader)
                    mask1 = mask1 or 1
                }

                3 -> {
                    focusable = nullableBooleanAdapter.fromJson(reader)
                    focusableSet = true
                }

                4 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                }

                5 -> {
                    state = componentStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                }

                6 -> {
                    styles = nullableMapOfStringStyleAdapter.fromJson(reader)
                    stylesSet = true
                }
            }
        }
        reader.endObject()

        // Instantiate the object
        val result = if (mask0 == -4) {
            // Both constructor keys were present, so the constructor is called directly without
            // reflection.
            Scroll(component, direction)
        } else {
            // Synthetic defaults constructor: the mask tells which arguments take their default value
            val localConstructorRef = constructorRef ?: Scroll::class.java.getDeclaredConstructor(
                Component::class.java,
                Direction::class.java,
                Integer.TYPE,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { constructorRef = it }
            // Example: only direction present gives mask0 = -2, so component takes its declared
            // default; the trailing null fills the marker parameter.
            localConstructorRef.newInstance(
                component,
                direction,
                mask0,
                null
            )
        }
        // mask1 is nonzero only if on_tap was read, so an explicit null action replaces the
        // default while an absent key keeps it; type and state use ?: because a value read for
        // them can never be null.
        result.action = if (mask1 == 0) result.action else action
        result.focusable = if (focusableSet) focusable else result.focusable
        result.type = type ?: result.type
        result.state = state ?: result.state
        result.styles = if (!stylesSet) result.styles else styles

        return result
    }

    override fun toJson(writer: JsonWriter, value_: Scroll?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // A name is written for every property, with child written under the key component;
        // whether null values appear depends on the writer's null settings.
        writer.beginObject()
        writer.name("component")
        nullableComponentAdapter.toJson(writer, value_.child)
        writer.name("direction")
        nullableDirectionAdapter.toJson(writer, value_.direction)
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
