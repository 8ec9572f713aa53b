/*
 * Moshi adapters for the presentation tree's component types, written by hand.
 * ComponentJsonAdapter reads and writes the five fields every component shares. It leaves three
 * steps to a subclass: create an empty instance, read one of its own fields by index, and write
 * its own fields. ParentComponentJsonAdapter and PlainComponentJsonAdapter fill those steps for
 * components with children and for those with no fields of their own, so several adapters below
 * only construct their type. Reading creates the instance first and sets fields on it as names
 * arrive, so any field that is absent keeps the value the constructor and init gave it.
 */
package io.fenteno.views.template.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.ext.ComponentState
import io.fenteno.network.readFields
import io.fenteno.network.writeObject

/**
 * The adapter of a component type built with no arguments: its own fields (`ownNames`) and those
 * every component shares (on_tap, focusable, type, state, styles). As in the other component
 * adapters, "type" and "state" may be absent but not null.
 */
abstract class ComponentJsonAdapter<T : Component>(moshi: Moshi, vararg ownNames: String) : JsonAdapter<T>() {
    /**
     * Own names come first in options, so option indexes below ownCount are own fields and the
     * next five are the shared ones.
     */
    private val ownCount = ownNames.size
    private val options = JsonReader.Options.of(*ownNames, "on_tap", "focusable", "type", "state", "styles")
    private val actionAdapter = moshi.adapter(Action::class.java)
    /**
     * Protected so subclasses reuse them for their own string and boolean fields.
     */
    protected val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType)
    protected val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java)
    private val stateAdapter = moshi.adapter(ComponentState::class.java)
    private val stylesAdapter = moshi.adapter<Map<String, Style>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Style::class.java)
    )

    /**
     * Must return a new instance on each call, because fromJson fills it in place.
     */
    abstract fun create(): T

    /** Reads the own field of index `index` (in `ownNames`) into `value`. */
    abstract fun readOwn(index: Int, reader: JsonReader, value: T)

    /**
     * Writes the type's own names and values into the object toJson has already opened.
     */
    abstract fun writeOwn(writer: JsonWriter, value: T)

    override fun fromJson(reader: JsonReader): T {
        val value = create()
        // The lambda gets an index into options. Subtracting ownCount turns a shared field into
        // 0..4 and an own field into a negative number, which falls to readOwn with the unshifted
        // index. With Label's four own names, "type" arrives as 6 and gives 2, while "intro_text"
        // arrives as 1, gives -3 and reaches readOwn(1).
        reader.readFields(options) { index ->
            when (index - ownCount) {
                0 -> value.action = actionAdapter.fromJson(reader)
                1 -> value.focusable = booleanAdapter.fromJson(reader)
                // An absent "type" keeps the one create() set, so Stack stays "vstack" unless the
                // JSON says otherwise, for example "hstack". An explicit null throws.
                2 -> value.type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                // Likewise, an absent state stays ComponentState.normal, while an explicit null
                // throws.
                3 -> value.state = stateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state", "state", reader)
                4 -> value.styles = stylesAdapter.fromJson(reader)
                else -> readOwn(index, reader, value)
            }
        }
        return value
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        // Null is refused rather than written; wrapping with nullSafe() is the way to accept it.
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            // Own fields go first, in the same order as options, and the shared five follow in a
            // fixed order.
            writeOwn(this, value)
            name("on_tap")
            actionAdapter.toJson(this, value.action)
            name("focusable")
            booleanAdapter.toJson(this, value.focusable)
            name("type")
            stringAdapter.toJson(this, value.type)
            name("state")
            stateAdapter.toJson(this, value.state)
            name("styles")
            stylesAdapter.toJson(this, value.styles)
        }
    }
}

/** A component with children ("components"). */
abstract class ParentComponentJsonAdapter<T : ParentComponent>(moshi: Moshi) : ComponentJsonAdapter<T>(moshi, "components") {
    /**
     * Elements are typed Component?, so the list may hold nulls.
     */
    private val componentsAdapter = moshi.adapter<List<Component?>>(
        Types.newParameterizedType(List::class.java, Component::class.java)
    )

    /**
     * With "components" as the only own name, any own index means that field, so index is not
     * checked.
     */
    override fun readOwn(index: Int, reader: JsonReader, value: T) {
        value.components = componentsAdapter.fromJson(reader)
    }

    override fun writeOwn(writer: JsonWriter, value: T) {
        writer.name("components")
        componentsAdapter.toJson(writer, value.components)
    }
}

class StackJsonAdapter(moshi: Moshi) : ParentComponentJsonAdapter<Stack>(moshi) {
    override fun create() = Stack()
}

/**
 * Frames are read and written the same way as stacks; only the created type differs.
 */
class FrameJsonAdapter(moshi: Moshi) : ParentComponentJsonAdapter<Frame>(moshi) {
    override fun create() = Frame()
}

/** A component with no field of its own. */
abstract class PlainComponentJsonAdapter<T : Component>(moshi: Moshi) : ComponentJsonAdapter<T>(moshi) {
    /**
     * With no own names, ownCount is 0 and every option index maps to a shared field, so both
     * steps stay empty.
     */
    override fun readOwn(index: Int, reader: JsonReader, value: T) {}
    override fun writeOwn(writer: JsonWriter, value: T) {}
}

class SpacerJsonAdapter(moshi: Moshi) : PlainComponentJsonAdapter<Spacer>(moshi) {
    override fun create() = Spacer()
}

class LoaderJsonAdapter(moshi: Moshi) : PlainComponentJsonAdapter<Loader>(moshi) {
    override fun create() = Loader()
}

/**
 * There is a single own name, so readOwn ignores index.
 */
class SeparatorJsonAdapter(moshi: Moshi) : ComponentJsonAdapter<Separator>(moshi, "is_horizontal") {
    override fun create() = Separator()

    override fun readOwn(index: Int, reader: JsonReader, value: Separator) {
        value.isHorizontal = booleanAdapter.fromJson(reader)
    }

    override fun writeOwn(writer: JsonWriter, value: Separator) {
        writer.name("is_horizontal")
        booleanAdapter.toJson(writer, value.isHorizontal)
    }
}

/**
 * Own indexes: 0 text, 1 intro_text, 2 plan_vendor_id, 3 highlights. Each is nullable, and an
 * absent one stays null.
 */
class LabelJsonAdapter(moshi: Moshi) :
    ComponentJsonAdapter<Label>(moshi, "text", "intro_text", "plan_vendor_id", "highlights") {
    /**
     * Highlight is itself a Component, so each element may carry its own on_tap and styles besides
     * its range.
     */
    private val highlightsAdapter = moshi.adapter<List<Highlight>>(
        Types.newParameterizedType(List::class.java, Highlight::class.java)
    )

    override fun create() = Label()

    override fun readOwn(index: Int, reader: JsonReader, value: Label) {
        // An index outside 0..3 is ignored.
        when (index) {
            0 -> value.text = stringAdapter.fromJson(reader)
            1 -> value.introText = stringAdapter.fromJson(reader)
            2 -> value.planVendorId = stringAdapter.fromJson(reader)
            3 -> value.highlights = highlightsAdapter.fromJson(reader)
        }
    }

    override fun writeOwn(writer: JsonWriter, value: Label) {
        writer.name("text")
        stringAdapter.toJson(writer, value.text)
        writer.name("intro_text")
        stringAdapter.toJson(writer, value.introText)
        writer.name("plan_vendor_id")
        stringAdapter.toJson(writer, value.planVendorId)
        writer.name("highlights")
        highlightsAdapter.toJson(writer, value.highlights)
    }
}

/**
 * Range is the only own field; the shared fields give a highlight its action and styles.
 */
class HighlightJsonAdapter(moshi: Moshi) : ComponentJsonAdapter<Highlight>(moshi, "range") {
    private val rangeAdapter = moshi.adapter(HighlightRange::class.java)

    override fun create() = Highlight()

    override fun readOwn(index: Int, reader: JsonReader, value: Highlight) {
        value.range = rangeAdapter.fromJson(reader)
    }

    override fun writeOwn(writer: JsonWriter, value: Highlight) {
        writer.name("range")
        rangeAdapter.toJson(writer, value.range)
    }
}

class ImageJsonAdapter(moshi: Moshi) : ComponentJsonAdapter<Image>(moshi, "image_url", "content_mode", "sizes") {
    private val sizesAdapter = moshi.adapter<List<ImageSize>>(
        Types.newParameterizedType(List::class.java, ImageSize::class.java)
    )

    override fun create() = Image()

    /**
     * Indexes follow the order of the names passed to the constructor: 0 image_url, 1
     * content_mode, 2 sizes.
     */
    override fun readOwn(index: Int, reader: JsonReader, value: Image) {
        when (index) {
            0 -> value.imageUrl = stringAdapter.fromJson(reader)
            1 -> value.contentMode = stringAdapter.fromJson(reader)
            2 -> value.sizes = sizesAdapter.fromJson(reader)
        }
    }

    override fun writeOwn(writer: JsonWriter, value: Image) {
        writer.name("image_url")
        stringAdapter.toJson(writer, value.imageUrl)
        writer.name("content_mode")
        stringAdapter.toJson(writer, value.contentMode)
        writer.name("sizes")
        sizesAdapter.toJson(writer, value.sizes)
    }
}

/**
 * This content_mode is the component's own field, separate from the one in Style.
 */
class VideoJsonAdapter(moshi: Moshi) : ComponentJsonAdapter<Video>(moshi, "video_url", "content_mode", "is_muted") {
    override fun create() = Video()

    override fun readOwn(index: Int, reader: JsonReader, value: Video) {
        when (index) {
            0 -> value.videoUrl = stringAdapter.fromJson(reader)
            1 -> value.contentMode = stringAdapter.fromJson(reader)
            2 -> value.isMuted = booleanAdapter.fromJson(reader)
        }
    }

    override fun writeOwn(writer: JsonWriter, value: Video) {
        writer.name("video_url")
        stringAdapter.toJson(writer, value.videoUrl)
        writer.name("content_mode")
        stringAdapter.toJson(writer, value.contentMode)
        writer.name("is_muted")
        booleanAdapter.toJson(writer, value.isMuted)
    }
}
