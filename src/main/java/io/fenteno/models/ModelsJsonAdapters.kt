/*
 * Hand-written Moshi adapters that turn back-end JSON into the SDK's models and back. Each
 * fromJson walks the object with readFields, which passes in the index of each known name within
 * the adapter's options and skips every other name. It fills local variables by that index and
 * builds the model when the object ends. Each toJson writes its fields inside writeObject, under
 * the same names fromJson reads. Nested values go to adapters taken from the Moshi passed in, such
 * as the component and list adapters.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import io.fenteno.network.SingleStringJsonAdapter
import io.fenteno.network.readFields
import io.fenteno.network.writeObject
import io.fenteno.views.template.models.Component

class AmazonPeriodJsonAdapter(moshi: Moshi) : JsonAdapter<AmazonPeriod>() {
    /**
     * The order of these names gives the index each when branch matches on, so reordering them
     * means changing the branches too.
     */
    private val options = JsonReader.Options.of("sku", "period")
    private val stringAdapter = moshi.adapter(String::class.java)

    override fun fromJson(reader: JsonReader): AmazonPeriod {
        var sku: String? = null
        var period: String? = null
        // A repeated name overwrites the earlier value, and names not in options are skipped along
        // with their values.
        reader.readFields(options) {
            when (it) {
                0 -> sku = stringAdapter.fromJson(reader)
                1 -> period = stringAdapter.fromJson(reader)
            }
        }
        // Fields missing from the JSON stay null; neither one is required.
        return AmazonPeriod(sku, period)
    }

    override fun toJson(writer: JsonWriter, value: AmazonPeriod?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name("sku")
            stringAdapter.toJson(this, value.sku)
            name("period")
            stringAdapter.toJson(this, value.period)
        }
    }
}

/**
 * Reads and writes the one-field object {"vendor_id": ...} through SingleStringJsonAdapter.
 */
class UserDataJsonAdapter(moshi: Moshi) : SingleStringJsonAdapter<UserData>(moshi, "vendor_id") {
    override fun create(value: String?) = UserData(value)
    override fun valueOf(property: UserData) = property.vendorId
}

class PLYProductJsonAdapter(moshi: Moshi) : JsonAdapter<PLYProduct>() {
    private val options = JsonReader.Options.of("vendor_id", "name", "plans")
    private val stringAdapter = moshi.adapter(String::class.java)
    /**
     * The list type is built at runtime because a Class literal cannot carry the type argument of
     * List<PLYPlan>.
     */
    private val plansAdapter = moshi.adapter<List<PLYPlan>>(Types.newParameterizedType(List::class.java, PLYPlan::class.java))

    override fun fromJson(reader: JsonReader): PLYProduct {
        var vendorId: String? = null
        var name: String? = null
        var plans: List<PLYPlan>? = null
        reader.readFields(options) {
            when (it) {
                0 -> vendorId = stringAdapter.fromJson(reader)
                1 -> name = stringAdapter.fromJson(reader)
                2 -> plans = plansAdapter.fromJson(reader)
            }
        }
        // A missing "plans" field gives an empty list rather than null.
        return PLYProduct(vendorId, name, plans.orEmpty())
    }

    override fun toJson(writer: JsonWriter, value: PLYProduct?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.writeObject {
            name("vendor_id")
            stringAdapter.toJson(this, value.vendorId)
            name("name")
            stringAdapter.toJson(this, value.name)
            name("plans")
            plansAdapter.toJson(this, value.plans)
        }
    }
}

/** A presentation: "id" is required; "root" is the component tree, read by the polymorphic adapter. */
class PLYPresentationJsonAdapter(moshi: Moshi) : JsonAdapter<PLYPresentation>() {
    private val options = JsonReader.Options.of(
        "id", "vendor_id", "root", "background_color", "close_button_color", "is_close_button_visible",
        "default_plan_vendor_id", "default_presentation_vendor_id", "products"
    )
    private val stringAdapter = moshi.adapter(String::class.java)
    /**
     * Uses the boxed Boolean class, not the primitive, to match the nullable isCloseButtonVisible.
     */
    private val booleanAdapter = moshi.adapter(Boolean::class.javaObjectType)
    private val componentAdapter = moshi.adapter(Component::class.java)
    private val productsAdapter = moshi.adapter<List<PLYProduct>>(Types.newParameterizedType(List::class.java, PLYProduct::class.java))

    override fun fromJson(reader: JsonReader): PLYPresentation {
        // There is one slot per option index. Only the string fields fill their slots, so slots 2,
        // 5 and 8 stay null and are never read.
        val strings = arrayOfNulls<String>(9)
        var root: Component? = null
        var closeButtonVisible: Boolean? = null
        var products: List<PLYProduct>? = null
        // Indices 2, 5 and 8 have their own adapters, and every other index is a string field
        // stored at strings[index]. For {"id":"p1","background_color":"#FFF","x":1}, index 0 sets
        // strings[0] to p1, index 3 sets strings[3] to #FFF, and x is skipped.
        reader.readFields(options) {
            when (it) {
                2 -> root = componentAdapter.fromJson(reader)
                5 -> closeButtonVisible = booleanAdapter.fromJson(reader)
                8 -> products = productsAdapter.fromJson(reader)
                else -> strings[it] = stringAdapter.fromJson(reader)
            }
        }
        // Only "id" is required: without it, the JsonDataException from Util.missingProperty,
        // naming the reader's path, is thrown. The other fields default to null, and products
        // defaults to an empty list.
        return PLYPresentation(
            id = strings[0] ?: throw Util.missingProperty("id", "id", reader),
            vendorId = strings[1],
            root = root,
            backgroundColor = strings[3],
            closeButtonColor = strings[4],
            isCloseButtonVisible = closeButtonVisible,
            defaultPlanVendorId = strings[6],
            defaultPresentationVendorId = strings[7],
            products = products.orEmpty()
        )
    }

    override fun toJson(writer: JsonWriter, value: PLYPresentation?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        // Fields are written in the order of options, under the names fromJson reads, so the
        // output reads back through this adapter.
        writer.writeObject {
            name("id")
            stringAdapter.toJson(this, value.id)
            name("vendor_id")
            stringAdapter.toJson(this, value.vendorId)
            name("root")
            componentAdapter.toJson(this, value.root)
            name("background_color")
            stringAdapter.toJson(this, value.backgroundColor)
            name("close_button_color")
            stringAdapter.toJson(this, value.closeButtonColor)
            name("is_close_button_visible")
            booleanAdapter.toJson(this, value.isCloseButtonVisible)
            name("default_plan_vendor_id")
            stringAdapter.toJson(this, value.defaultPlanVendorId)
            name("default_presentation_vendor_id")
            stringAdapter.toJson(this, value.defaultPresentationVendorId)
            name("products")
            productsAdapter.toJson(this, value.products)
        }
    }
}
