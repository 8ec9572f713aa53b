/*
 * Converts PLYPurchaseResponse to and from a JSON object with the keys active_subscriptions and
 * non_consumables, and hands each list to a Moshi list adapter. While reading, fromJson records in
 * an int bit mask which keys appeared. If both appeared, it calls the constructor directly.
 * Otherwise it calls Kotlin's synthetic defaults constructor, which is found once by reflection
 * and kept in constructorRef, so any absent property takes its declared default.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PLYPurchaseResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYPurchaseResponse>() {

    /**
     * Position in this list is the index selectName returns, so the when branches in fromJson
     * depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("active_subscriptions",
                                                                    "non_consumables")

    private val nullableListOfPLYSubscriptionAdapter:
            JsonAdapter<List<PLYSubscription>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            PLYSubscription::class.java), emptySet(), "subscriptions")

    private val nullableListOfPLYNonConsumableAdapter:
            JsonAdapter<List<PLYNonConsumable>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            PLYNonConsumable::class.java), emptySet(), "nonConsumables")

    /**
     * Filled on the first reflective lookup and reused after that. It is volatile so other threads
     * see the stored reference, and two threads racing here only repeat the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<PLYPurchaseResponse>? = null

    /**
     * 41 is exactly the length of the resulting text.
     */
    override fun toString(): String = buildString(41) {
            append("GeneratedJsonAdapter(").append("PLYPurchaseResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): PLYPurchaseResponse {
        var subscriptions: List<PLYSubscription>? = null
        var nonConsumables: List<PLYNonConsumable>? = null
        // All 32 bits start set, with bit 0 for subscriptions and bit 1 for nonConsumables. A bit
        // still set at the end tells the defaults constructor to use that parameter's default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    subscriptions = nullableListOfPLYSubscriptionAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    nonConsumables = nullableListOfPLYNonConsumableAdapter.fromJson(reader)
                    mask0 = mask0 and 2.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffc means both bits were cleared. With only active_subscriptions present, the
        // mask ends as 0xfffffffe, so this check fails and nonConsumables gets its default. A JSON
        // null still clears its bit and is passed as null.
        if (mask0 == 0xfffffffc.toInt()) {
            return PLYPurchaseResponse(
                subscriptions,
                nonConsumables,
            )
        } else {
            val localConstructor: Constructor<PLYPurchaseResponse> = this.constructorRef ?:
            PLYPurchaseResponse::class.java.getDeclaredConstructor(List::class.java, List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                this.constructorRef = it
            }
            // The trailing null fills the marker parameter, which only sets this constructor's
            // signature apart.
            return localConstructor.newInstance(
                subscriptions,
                nonConsumables,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: PLYPurchaseResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("active_subscriptions")
        nullableListOfPLYSubscriptionAdapter.toJson(writer, value.subscriptions)
        writer.name("non_consumables")
        nullableListOfPLYNonConsumableAdapter.toJson(writer, value.nonConsumables)
        writer.endObject()
    }
}
