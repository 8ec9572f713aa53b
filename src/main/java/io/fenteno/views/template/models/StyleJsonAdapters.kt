/*
 * Hand-written Moshi adapters for Style and the small value types inside it. StyleJsonAdapter is
 * driven by a table: one list pairs each JSON name with its adapter and getter, the read options
 * are built from that same list, and both reading and writing walk it by position. The other three
 * adapters spell out their fields, read them into locals and build the immutable value once the
 * object ends. They write every field by name in a fixed order. Only HighlightRange has required
 * fields; elsewhere a missing field stays null.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.network.readFields
import io.fenteno.network.writeObject

/** A style: every field is optional; the JSON names are the properties' names in snake case. */
class StyleJsonAdapter(moshi: Moshi) : JsonAdapter<Style>() {
    private val stringAdapter = moshi.adapter(String::class.java)
    /**
     * javaObjectType gives the boxed Float, so a JSON null reads as null instead of failing on a
     * primitive.
     */
    private val floatAdapter = moshi.adapter(Float::class.javaObjectType)
    private val booleanAdapter = moshi.adapter(Boolean::class.javaObjectType)
    private val gradientAdapter = moshi.adapter(BackgroundGradient::class.java)
    private val fontAdapter = moshi.adapter(Font::class.java)

    /** Each field: its JSON name, its adapter and its value in a style, in the constructor's order. */
    private val fields: List<Triple<String, JsonAdapter<*>, (Style) -> Any?>> = listOf(
        Triple("width", stringAdapter, Style::width),
        Triple("height", stringAdapter, Style::height),
        Triple("max_width", stringAdapter, Style::maxWidth),
        Triple("max_height", stringAdapter, Style::maxHeight),
        Triple("min_width", stringAdapter, Style::minWidth),
        Triple("min_height", stringAdapter, Style::minHeight),
        Triple("size", stringAdapter, Style::size),
        Triple("alpha", floatAdapter, Style::alpha),
        Triple("padding", floatAdapter, Style::padding),
        Triple("corner_radius", floatAdapter, Style::cornerRadius),
        Triple("border_width", floatAdapter, Style::borderWidth),
        Triple("background_color", stringAdapter, Style::backgroundColor),
        Triple("border_color", stringAdapter, Style::borderColor),
        Triple("color", stringAdapter, Style::color),
        Triple("selected_color", stringAdapter, Style::selectedColor),
        Triple("unselected_color", stringAdapter, Style::unSelectedColor),
        Triple("background_gradient", gradientAdapter, Style::backgroundGradient),
        Triple("border_gradient", gradientAdapter, Style::borderGradient),
        Triple("h_align", stringAdapter, Style::hAlign),
        Triple("v_align", stringAdapter, Style::vAlign),
        Triple("alignment", stringAdapter, Style::alignment),
        Triple("content_mode", stringAdapter, Style::contentMode),
        Triple("proportion", floatAdapter, Style::proportion),
        Triple("thickness", floatAdapter, Style::thickness),
        Triple("font", fontAdapter, Style::font),
        Triple("strike", booleanAdapter, Style::strike),
        Triple("underline", booleanAdapter, Style::underline)
    )
    /**
     * Built from the table in order, so the index passed to the read lambda is the same position
     * in fields and in v. The table's 27 entries must therefore stay in the order of Style's
     * constructor.
     */
    private val options = JsonReader.Options.of(*fields.map { it.first }.toTypedArray())

    override fun fromJson(reader: JsonReader): Style {
        // One slot per field, null until its name is read; a missing name leaves null, which is
        // also Style's default.
        val v = arrayOfNulls<Any>(fields.size)
        // Each value goes through its own field's adapter, so every slot holds the type of the
        // property at that position, or null.
        reader.readFields(options) { v[it] = fields[it].second.fromJson(reader) }
        // The arguments are positional: v[7] must be alpha because alpha is the table's eighth
        // entry. Adding a Style property means adding a Triple and a cast at the same index. A
        // misplaced entry can throw ClassCastException, or move a value into another property of
        // the same type.
        return Style(
            v[0] as String?, v[1] as String?, v[2] as String?, v[3] as String?, v[4] as String?, v[5] as String?,
            v[6] as String?, v[7] as Float?, v[8] as Float?, v[9] as Float?, v[10] as Float?, v[11] as String?,
            v[12] as String?, v[13] as String?, v[14] as String?, v[15] as String?, v[16] as BackgroundGradient?,
            v[17] as BackgroundGradient?, v[18] as String?, v[19] as String?, v[20] as String?, v[21] as String?,
            v[22] as Float?, v[23] as Float?, v[24] as Font?, v[25] as Boolean?, v[26] as Boolean?
        )
    }

    /**
     * Null is refused, as in the other adapters here.
     */
    override fun toJson(writer: JsonWriter, value: Style?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            // Writes in table order under the same names reading uses, so a written style reads
            // back as an equal data class.
            fields.forEach { (name, adapter, getter) ->
                name(name)
                // The table erases each adapter's type. The getter's value comes from the property
                // its adapter was paired with, so the cast holds as long as each Triple keeps
                // those two matched.
                @Suppress("UNCHECKED_CAST")
                (adapter as JsonAdapter<Any?>).toJson(this, getter(value))
            }
        }
    }
}

class FontJsonAdapter(moshi: Moshi) : JsonAdapter<Font>() {
    private val options = JsonReader.Options.of("name", "size", "weight")
    private val stringAdapter = moshi.adapter(String::class.java)
    private val floatAdapter = moshi.adapter(Float::class.javaObjectType)

    /**
     * All three fields are optional; an absent name leaves its local null.
     */
    override fun fromJson(reader: JsonReader): Font {
        var name: String? = null
        var size: Float? = null
        var weight: String? = null
        reader.readFields(options) {
            when (it) {
                0 -> name = stringAdapter.fromJson(reader)
                1 -> size = floatAdapter.fromJson(reader)
                2 -> weight = stringAdapter.fromJson(reader)
            }
        }
        return Font(name, size, weight)
    }

    override fun toJson(writer: JsonWriter, value: Font?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name("name")
            stringAdapter.toJson(this, value.name)
            name("size")
            floatAdapter.toJson(this, value.size)
            name("weight")
            stringAdapter.toJson(this, value.weight)
        }
    }
}

/** A range: "start" and "end" are both required. */
class HighlightRangeJsonAdapter(moshi: Moshi) : JsonAdapter<HighlightRange>() {
    /**
     * Boxed Int adapter, so a JSON null reaches the checks below as null instead of failing inside
     * the adapter.
     */
    private val options = JsonReader.Options.of("start", "end")
    private val intAdapter = moshi.adapter(Int::class.javaObjectType)

    override fun fromJson(reader: JsonReader): HighlightRange {
        var start: Int? = null
        var end: Int? = null
        reader.readFields(options) {
            when (it) {
                // An explicit null is refused at the value itself.
                0 -> start = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("start", "start", reader)
                1 -> end = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("end", "end", reader)
            }
        }
        // A missing name is refused only after the whole object has been read; "start" is checked
        // before "end".
        return HighlightRange(
            start ?: throw Util.missingProperty("start", "start", reader),
            end ?: throw Util.missingProperty("end", "end", reader)
        )
    }

    /**
     * Both values are plain Ints, so a name and a number are always written for each.
     */
    override fun toJson(writer: JsonWriter, value: HighlightRange?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name("start")
            intAdapter.toJson(this, value.start)
            name("end")
            intAdapter.toJson(this, value.end)
        }
    }
}

class ImageSizeJsonAdapter(moshi: Moshi) : JsonAdapter<ImageSize>() {
    private val options = JsonReader.Options.of("width", "height", "url")
    private val intAdapter = moshi.adapter(Int::class.javaObjectType)
    private val stringAdapter = moshi.adapter(String::class.java)

    /**
     * All three fields are optional, and absent ones stay null; ImageSize leaves choosing between
     * sizes to its users.
     */
    override fun fromJson(reader: JsonReader): ImageSize {
        var width: Int? = null
        var height: Int? = null
        var url: String? = null
        reader.readFields(options) {
            when (it) {
                0 -> width = intAdapter.fromJson(reader)
                1 -> height = intAdapter.fromJson(reader)
                2 -> url = stringAdapter.fromJson(reader)
            }
        }
        return ImageSize(width, height, url)
    }

    override fun toJson(writer: JsonWriter, value: ImageSize?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name("width")
            intAdapter.toJson(this, value.width)
            name("height")
            intAdapter.toJson(this, value.height)
            name("url")
            stringAdapter.toJson(this, value.url)
        }
    }
}
