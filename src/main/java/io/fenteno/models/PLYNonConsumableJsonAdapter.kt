/*
 * Reads and writes PLYNonConsumable as a JSON object with the keys id, store_type, purchase_token,
 * plan_id and plan. StoreType and PLYPlan values go through whatever adapters the supplied Moshi
 * instance resolves for those types. fromJson tracks the keys it has seen in a five-bit mask. It
 * uses the plain constructor only when all five keys appeared and otherwise calls the cached
 * default-argument constructor with that mask.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.StoreType
import java.lang.reflect.Constructor

class PLYNonConsumableJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYNonConsumable>() {
    /**
     * Order matters here. selectName returns the position in this list, and each position is
     * paired with a branch and a bit in fromJson, so inserting a name means renumbering both the
     * when branches and the mask check.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "store_type",
        "purchase_token",
        "plan_id",
        "plan")

    /**
     * One nullable string adapter serves id, purchase_token and plan_id. The last argument names
     * the property for Moshi's error messages.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")

    private val nullableStoreTypeAdapter: JsonAdapter<StoreType?> =
        moshi.adapter(StoreType::class.java, emptySet(), "storeType")

    private val nullablePLYPlanAdapter: JsonAdapter<PLYPlan?> = moshi.adapter(PLYPlan::class.java,
        emptySet(), "plan")

    @Volatile
    private var constructorRef: Constructor<PLYNonConsumable>? = null

    override fun toString(): String {
        return buildString(38) {
            append("GeneratedJsonAdapter(").append("PLYNonConsumable").append(')') }
    }

    override fun fromJson(reader: JsonReader): PLYNonConsumable {
        var id: String? = null
        var storeType: StoreType? = null
        var purchaseToken: String? = null
        var planId: String? = null
        var plan: PLYPlan? = null
        // Bit n is cleared when options entry n is read: id clears bit 0 (1), store_type bit 1
        // (2), purchase_token bit 2 (4), plan_id bit 3 (8) and plan bit 4 (0x10).
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    storeType = nullableStoreTypeAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    purchaseToken = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    planId = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    plan = nullablePLYPlanAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffffe0 has its low five bits zero, which happens only when every key was seen. For
        // example, JSON with only id and plan leaves bits 1, 2 and 3 set, giving a mask of
        // 0xffffffee, so storeType, purchaseToken and planId take their declared defaults.
        if (mask == 0xffffffe0.toInt()) {

            return PLYNonConsumable(
                id = id,
                storeType = storeType,
                purchaseToken = purchaseToken,
                planId = planId,
                plan = plan
            )
        } else {
            // The parameter types must match the default-argument constructor exactly: the five
            // properties, then the int mask, then the marker type. The lookup result is kept in
            // constructorRef for later calls.
            val localConstructor: Constructor<PLYNonConsumable> = this.constructorRef ?:
            PLYNonConsumable::class.java.getDeclaredConstructor(String::class.java, StoreType::class.java, String::class.java, String::class.java, PLYPlan::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            return localConstructor.newInstance(
                id,
                storeType,
                purchaseToken,
                planId,
                plan, 
                mask,
                null 
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null. Every key is written, and null
     * properties are emitted or dropped according to the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: PLYNonConsumable?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("store_type")
        nullableStoreTypeAdapter.toJson(writer, value_.storeType)
        writer.name("purchase_token")
        nullableStringAdapter.toJson(writer, value_.purchaseToken)
        writer.name("plan_id")
        nullableStringAdapter.toJson(writer, value_.planId)
        writer.name("plan")
        nullablePLYPlanAdapter.toJson(writer, value_.plan)
        writer.endObject()
    }
}
