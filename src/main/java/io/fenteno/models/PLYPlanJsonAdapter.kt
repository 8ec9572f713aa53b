/*
 * Maps PLYPlan to and from JSON, where several keys differ from property names: "amazon" fills
 * amazonPeriod, "distribution_type" fills type, and "store_product_id" fills store_product_id.
 * fromJson accepts keys in any order, skips unknown ones and records the keys it has seen in a
 * seven-bit mask. id is the one property read through a non-null adapter, so a JSON null for it
 * fails at once. When all seven keys appear, the plain constructor is used; otherwise the cached
 * default-argument constructor receives the mask.
 */
package io.fenteno.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import io.fenteno.ext.DistributionType
import java.lang.reflect.Constructor

class PLYPlanJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PLYPlan>() {
    private val options: JsonReader.Options = JsonReader.Options.of("name",
        "id",
        "vendor_id",
        "store_product_id",
        "level",
        "amazon",
        "distribution_type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    /**
     * This is the non-null adapter for id. A JSON null read through it is turned into an exception
     * carrying the property name, the key name and the reader's path.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "id")

    /**
     * javaObjectType gives the boxed Integer adapter, which accepts JSON null for level.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "level")

    private val nullableAmazonPeriodAdapter: JsonAdapter<AmazonPeriod?> =
        moshi.adapter(AmazonPeriod::class.java, emptySet(), "amazonPeriod")

    private val nullableDistributionTypeAdapter: JsonAdapter<DistributionType?> = moshi.adapter(
        DistributionType::class.java, emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<PLYPlan>? = null

    override fun toString(): String {
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("PLYPlan").append(')') }
    }

    override fun fromJson(reader: JsonReader): PLYPlan {
        // Bits 0 to 6 follow the order of options, and each bit is cleared when its key is read.
        var mask0 = -1
        var name: String? = null
        var id: String? = null
        var vendorId: String? = null
        var storeProductId: String? = null
        var level: Int? = null
        var amazonPeriod: AmazonPeriod? = null
        var type: DistributionType? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> {
                    // A missing id leaves id null with bit 1 still set. Only an explicit JSON null
                    // throws here.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                    mask0 = mask0 and 2.inv()
                }
                2 -> {
                    vendorId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 4.inv()
                }
                3 -> {
                    storeProductId = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }
                4 -> {
                    level = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    amazonPeriod = nullableAmazonPeriodAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
                6 -> {
                    type = nullableDistributionTypeAdapter.fromJson(reader)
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
        // This branch is reached only when bits 0 to 6 are all cleared. Bit 1 is cleared only
        // after id receives a non-null string, so the cast below cannot fail.
        if (mask0 == 0xffffff80.toInt()) {
            // All fields were present -> use the regular constructor
            return PLYPlan(
                name = name,
                id = id as String,
                vendorId = vendorId,
                store_product_id = storeProductId,
                level = level,
                amazonPeriod = amazonPeriod,
                type = type
            )
        } else {
            // some parameters have a default value -> use Kotlin's default mask constructor
            val localConstructor: Constructor<PLYPlan> = this.constructorRef ?:
            PLYPlan::class.java.getDeclaredConstructor(String::class.java, String::class.java, String::class.java, String::class.java, Int::class.javaObjectType, AmazonPeriod::class.java, DistributionType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // Example: {"id":"p1","level":3} clears bits 1 and 4, giving a mask of 0xffffffed, so
            // name, vendorId, store_product_id, amazonPeriod and type take their defaults. level
            // is passed boxed, matching the Integer parameter in the lookup above.
            return localConstructor.newInstance(
                name,
                id,
                vendorId,
                storeProductId,
                level,
                amazonPeriod, 
                type,
                mask0,
                null 
            )
        }
    }

    /**
     * Writes all seven keys in a fixed order, using the same names fromJson recognises. A value
     * written with nulls kept therefore reads back through the plain-constructor path; with nulls
     * dropped, it reads back through the default path.
     */
    override fun toJson(writer: JsonWriter, value_: PLYPlan?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("vendor_id")
        nullableStringAdapter.toJson(writer, value_.vendorId)
        writer.name("store_product_id")
        nullableStringAdapter.toJson(writer, value_.store_product_id)
        writer.name("level")
        nullableIntAdapter.toJson(writer, value_.level)
        writer.name("amazon")
        nullableAmazonPeriodAdapter.toJson(writer, value_.amazonPeriod)
        writer.name("distribution_type")
        nullableDistributionTypeAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
