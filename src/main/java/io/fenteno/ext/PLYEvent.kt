/*
 * Each event subclass fixes its wire name in the constructor and overrides properties() to fill
 * only the EventProperties fields that event needs, leaving the rest at their defaults.
 * PLYManager.newEvent calls properties(), turns the result into a map and stores it next to the
 * name. Object events carry no data of their own; class events take the ids, urls or messages they
 * report.
 */
package io.fenteno.ext

import io.fenteno.models.PLYProduct
import io.fenteno.network.CancellationReason
import io.fenteno.network.DeeplinkProperty
import io.fenteno.network.ErrorProperties
import io.fenteno.network.EventProperties
import io.fenteno.network.PlanProperty
import io.fenteno.network.PresentationProperty
import io.fenteno.network.ProductProperty
import io.fenteno.network.TransactionPayment
import io.fenteno.network.TransactionProperty
import io.fenteno.network.UrlProperty

/**
 * What happens on a paywall, recorded by `PLYManager.newEvent`. Each event has a name and the
 * properties sent with it.
 */
sealed class PLYEvent(val name: String) {
    /**
     * Default of no properties, kept by LoginTapped, ReceiptValidated and RestoreStarted.
     */
    open fun properties(): EventProperties = EventProperties()

    object LoginTapped : PLYEvent("LOGIN_TAPPED")
    object PurchaseCancelledByApp : PLYEvent("PURCHASE_CANCELLED_BY_APP") {
        // Reason APP tells this apart from PurchaseCancelled, whose reason is USER.
        override fun properties() = EventProperties(cancellationReason = CancellationReason.APP)
    }
    object ProductFetchError : PLYEvent("PRODUCT_FETCH_ERROR") {
        /**
         * A fixed message, since the event carries no data of its own.
         */
        override fun properties() = EventProperties(error = ErrorProperties(message = "No store products"))
    }
    object ReceiptValidated : PLYEvent("RECEIPT_VALIDATED")
    object RestoreStarted : PLYEvent("RESTORE_STARTED")
    object PurchaseCancelled : PLYEvent("PURCHASE_CANCELLED") {
        override fun properties() = EventProperties(cancellationReason = CancellationReason.USER)
    }

    class PurchaseTapped(val plan: PLYProduct?, val productProperty: ProductProperty) : PLYEvent("PURCHASE_TAPPED") {
        override fun properties() = EventProperties(product = productProperty)
    }
    class PresentationOpened(val presentationVendorId: String) : PLYEvent("PRESENTATION_OPENED") {
        override fun properties() = EventProperties(presentation = PresentationProperty(presentationVendorId))
    }
    class PresentationSelected(val presentationVendorId: String) : PLYEvent("PRESENTATION_SELECTED") {
        override fun properties() = EventProperties(presentation = PresentationProperty(presentationVendorId))
    }
    class PlanSelected(val planVendorId: String) : PLYEvent("PLAN_SELECTED") {
        override fun properties() = EventProperties(plan = PlanProperty(planVendorId))
    }
    class PresentationViewed(val presentationVendorId: String) : PLYEvent("PRESENTATION_VIEWED") {
        /**
         * Sent as displayedPresentation, a plain id, unlike the opened and selected events, which
         * wrap the id in a PresentationProperty.
         */
        override fun properties() = EventProperties(displayedPresentation = presentationVendorId)
    }
    class LinkOpened(val url: String) : PLYEvent("LINK_OPENED") {
        override fun properties() = EventProperties(url = UrlProperty(url))
    }
    class DeeplinkOpened(val url: String) : PLYEvent("DEEPLINK_OPENED") {
        /**
         * Fenteno.handle logs this for every link with the SDK's host, before it checks the path.
         */
        override fun properties() = EventProperties(deeplink = DeeplinkProperty(url))
    }
    class InAppPurchased(val orderId: String?, val productId: String?) : PLYEvent("IN_APP_PURCHASED") {
        /**
         * orderId becomes the original transaction identifier and productId the payment's product,
         * with quantity fixed at 1; either id may be null.
         */
        override fun properties() = EventProperties(
            transaction = TransactionProperty(
                originalTransactionIdentifier = orderId,
                payment = TransactionPayment(productIdentifier = productId, quantity = 1)
            )
        )
    }
    class PurchaseError(val message: String?) : PLYEvent("PURCHASE_ERROR") {
        override fun properties() = EventProperties(error = ErrorProperties(message = message))
    }
}
