/*
 * Reads and writes EventProperties as one JSON object whose ten keys are listed in options. Each
 * value is handed to an adapter that is fetched once from the given Moshi. Reading gathers values
 * into locals and records in a bit mask which keys appeared. When all ten appeared, the primary
 * constructor is called directly; otherwise a constructor that also takes the mask lets Kotlin
 * apply the declared defaults to the missing ones. That second constructor is found by reflection
 * on first need and cached in a volatile field shared by later calls.
 */
package io.fenteno.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EventPropertiesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EventProperties>() {
    /**
     * The position of each name here is the index selectName returns, which picks the matching
     * when branch in fromJson and the mask bit it clears. For example, "plan" is index 6 and
     * clears bit 6, so this order must stay in step with those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error",
        "transaction",
        "url",
        "payment",
        "product",
        "displayed_presentation",
        "plan",
        "presentation",
        "reason",
        "deeplink")

    /**
     * Each adapter is resolved from the given Moshi when this adapter is constructed and reused
     * for every read and write. The last argument only names the property in Moshi's error
     * messages, so it can differ from the JSON key, as displayedPresentation does, without
     * affecting matching.
     */
    private val nullableErrorPropertiesAdapter: JsonAdapter<ErrorProperties?> =
        moshi.adapter(ErrorProperties::class.java, emptySet(), "error")

    private val nullableTransactionPropertyAdapter:
            JsonAdapter<TransactionProperty?> = moshi.adapter(TransactionProperty::class.java,
        emptySet(), "transaction")

    private val nullableUrlPropertyAdapter: JsonAdapter<UrlProperty?> =
        moshi.adapter(UrlProperty::class.java, emptySet(), "url")

    private val nullableTransactionPaymentAdapter: JsonAdapter<TransactionPayment?> =
        moshi.adapter(TransactionPayment::class.java, emptySet(), "payment")

    private val nullableProductPropertyAdapter: JsonAdapter<ProductProperty?> =
        moshi.adapter(ProductProperty::class.java, emptySet(), "product")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "displayedPresentation")

    private val nullablePlanPropertyAdapter: JsonAdapter<PlanProperty?> =
        moshi.adapter(PlanProperty::class.java, emptySet(), "plan")

    private val nullablePresentationPropertyAdapter: JsonAdapter<PresentationProperty?> =
        moshi.adapter(PresentationProperty::class.java, emptySet(), "presentation")

    private val nullableCancellationReasonAdapter: JsonAdapter<CancellationReason?> =
        moshi.adapter(CancellationReason::class.java, emptySet(), "cancellationReason")

    private val nullableDeeplinkPropertyAdapter: JsonAdapter<DeeplinkProperty?> =
        moshi.adapter(DeeplinkProperty::class.java, emptySet(), "deeplink")

    /**
     * Marked volatile so a constructor cached by one thread is visible to others. Two threads may
     * each look it up once, and both store an equivalent result.
     */
    @Volatile
    private var constructorRef: Constructor<EventProperties>? = null

    /**
     * Builds one EventProperties from the current JSON object. A repeated key overwrites the
     * earlier value, and an explicit JSON null is stored as null but still counts as present in
     * the mask.
     */
    override fun fromJson(reader: JsonReader): EventProperties? {
        var errorValue: ErrorProperties? = null
        var transactionValue: TransactionProperty? = null
        var urlValue: UrlProperty? = null
        var paymentValue: TransactionPayment? = null
        var productValue: ProductProperty? = null
        var displayedPresentationValue: String? = null
        var planValue: PlanProperty? = null
        var presentationValue: PresentationProperty? = null
        var cancellationReasonValue: CancellationReason? = null
        var deeplinkValue: DeeplinkProperty? = null
        // A set bit marks a property that was not read and takes its default value
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    errorValue = nullableErrorPropertiesAdapter.fromJson(reader)
                    // Clearing bit 0 records that "error" was read. Every branch below clears the
                    // bit equal to its option index; for example, 0xfffffffd clears bit 1 for
                    // "transaction".
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    transactionValue = nullableTransactionPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    urlValue = nullableUrlPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    paymentValue = nullableTransactionPaymentAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    productValue = nullableProductPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    displayedPresentationValue = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    planValue = nullablePlanPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    presentationValue = nullablePresentationPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    cancellationReasonValue = nullableCancellationReasonAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    deeplinkValue = nullableDeeplinkPropertyAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                -1 -> {
                    // selectName leaves an unmatched name unconsumed, so both the name and its
                    // value are skipped here to move on without failing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only when all of bits 0 to 9 are cleared and the upper bits are still set does the mask
        // equal 0xfffffc00, meaning every key was present. An object holding only "url" leaves the
        // mask at 0xfffffffb, so the else branch runs.
        if (mask0 == 0xfffffc00.toInt()) {
            return EventProperties(
                errorValue,
                transactionValue,
                urlValue,
                paymentValue,
                productValue,
                displayedPresentationValue,
                planValue,
                presentationValue,
                cancellationReasonValue,
                deeplinkValue
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            var localConstructor = constructorRef
            if (localConstructor == null) {
                // The trailing Int and Moshi's marker class match the extra constructor Kotlin
                // provides for default arguments. That constructor takes a bit mask after the ten
                // properties and a marker argument last.
                localConstructor = EventProperties::class.java.getDeclaredConstructor(
                    ErrorProperties::class.java,
                    TransactionProperty::class.java,
                    UrlProperty::class.java,
                    TransactionPayment::class.java,
                    ProductProperty::class.java,
                    String::class.java,
                    PlanProperty::class.java,
                    PresentationProperty::class.java,
                    CancellationReason::class.java,
                    DeeplinkProperty::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                constructorRef = localConstructor
            }
            // Passing mask0 makes each property whose bit is still set take its declared default
            // instead of the local's null. The final null fills the marker slot.
            return localConstructor.newInstance(
                errorValue,
                transactionValue,
                urlValue,
                paymentValue,
                productValue,
                displayedPresentationValue,
                planValue,
                presentationValue,
                cancellationReasonValue,
                deeplinkValue,
                mask0,
                null
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        value: EventProperties?
    ) {
        // This adapter handles only non-null objects, so a null value fails instead of being
        // written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Names are written in the same order as options, each value through its own adapter.
        // Whether a name whose value is null is kept depends on the writer's serializeNulls
        // setting.
        writer.beginObject()
        writer.name("error")
        nullableErrorPropertiesAdapter.toJson(writer, value.error)
        writer.name("transaction")
        nullableTransactionPropertyAdapter.toJson(writer, value.transaction)
        writer.name("url")
        nullableUrlPropertyAdapter.toJson(writer, value.url)
        writer.name("payment")
        nullableTransactionPaymentAdapter.toJson(writer, value.payment)
        writer.name("product")
        nullableProductPropertyAdapter.toJson(writer, value.product)
        writer.name("displayed_presentation")
        nullableStringAdapter.toJson(writer, value.displayedPresentation)
        writer.name("plan")
        nullablePlanPropertyAdapter.toJson(writer, value.plan)
        writer.name("presentation")
        nullablePresentationPropertyAdapter.toJson(writer, value.presentation)
        writer.name("reason")
        nullableCancellationReasonAdapter.toJson(writer, value.cancellationReason)
        writer.name("deeplink")
        nullableDeeplinkPropertyAdapter.toJson(writer, value.deeplink)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(" + "EventProperties" + ')'
}
