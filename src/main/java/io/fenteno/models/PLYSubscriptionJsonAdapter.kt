/*
 * Converts PLYSubscription to and from a JSON object with seven optional keys. Five of them are
 * plain strings, including the cancelled_at and next_renewal_at timestamps, which stay as strings
 * with no date parsing. The other two go to Moshi adapters for StoreType and PLYPlan. fromJson
 * clears one bit of mask0 per key read, and when any key is missing it builds the object through a
 * defaults constructor found by reflection and cached in constructorRef. toJson writes the keys in
 * the same order as options.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.StoreType
import java.lang.reflect.Constructor

class PLYSubscriptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYSubscription>() {

    /**
     * Each key's index here is both its branch number in fromJson and its bit position in mask0,
     * so all three must change together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
                                                                    "store_type",
                                                                    "purchase_token",
                                                                    "plan_id",
                                                                    "cancelled_at",
                                                                    "next_renewal_at",
                                                                    "plan")

    /**
     * This one adapter serves id, purchase_token, plan_id, cancelled_at and next_renewal_at, in
     * both directions.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "id")

    private val nullableStoreTypeAdapter: JsonAdapter<StoreType?> =
            moshi.adapter(StoreType::class.java, emptySet(), "storeType")

    private val nullablePLYPlanAdapter: JsonAdapter<PLYPlan?> = moshi.adapter(PLYPlan::class.java,
            emptySet(), "plan")

    /**
     * The defaults constructor is looked up by reflection; it is cached the first time
     * so the lookup is not repeated for every constructed object.
     */
    @Volatile
    private var constructorRef: Constructor<PLYSubscription>? = null

    /**
     * 37 is exactly the length of the resulting text.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("PLYSubscription").append(')')
        }

    override fun fromJson(reader: JsonReader): PLYSubscription {
        var id: String? = null
        var storeType: StoreType? = null
        var purchaseToken: String? = null
        var planId: String? = null
        var cancelledAt: String? = null
        var nextRenewalAt: String? = null
        var plan: PLYPlan? = null
        // Reading option n clears bit n, for n from 0 to 6. For example, store_type is option 1
        // and clears the value 2.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // Any key may arrive as JSON null. It is stored as null and still counts as
                    // present.
                    id = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    storeType = nullableStoreTypeAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    purchaseToken = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    planId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    cancelledAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    nextRenewalAt = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    plan = nullablePLYPlanAdapter.fromJson(reader)
                    mask0 = mask0 and 0x40.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xffffff80 is -1 with the low seven bits cleared, so only an object carrying all seven
        // keys takes the direct constructor. If only id and plan are present, the mask is
        // 0xffffffbe, which leaves bits 1 to 5 set so those five parameters take their defaults.
        if (mask0 == 0xffffff80.toInt()) {
            return PLYSubscription(
                id,
                storeType,
                purchaseToken,
                planId,
                cancelledAt,
                nextRenewalAt,
                plan,
            )
        } else {
            // The parameter types must match the constructor exactly: the seven property types in
            // order, then the int mask, then the marker type. Any mismatch makes
            // getDeclaredConstructor throw NoSuchMethodException.
            val localConstructor: Constructor<PLYSubscription> = this.constructorRef ?:
            PLYSubscription::class.java.getDeclaredConstructor(String::class.java,
                    StoreType::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, PLYPlan::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The last argument is null because the marker parameter only sets the signature
            // apart.
            return localConstructor.newInstance(
                id,
                storeType,
                purchaseToken,
                planId,
                cancelledAt,
                nextRenewalAt,
                plan,
                mask0,
                null
            )
        }
    }

    /**
     * Writes every key, including those whose value is null, and passes each value to its nullable
     * adapter.
     */
    override fun toJson(writer: JsonWriter, value: PLYSubscription?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer,
                value.id)
        writer.name("store_type")
        nullableStoreTypeAdapter.toJson(writer,
                value.storeType)
        writer.name("purchase_token")
        nullableStringAdapter.toJson(writer,
                value.purchaseToken)
        writer.name("plan_id")
        nullableStringAdapter.toJson(writer,
                value.planId)
        writer.name("cancelled_at")
        nullableStringAdapter.toJson(writer,
                value.cancelledAt)
        writer.name("next_renewal_at")
        nullableStringAdapter.toJson(writer,
                value.nextRenewalAt)
        writer.name("plan")
        nullablePLYPlanAdapter.toJson(writer,
                value.plan)
        writer.endObject()
    }
}
