package io.fenteno.models

/** Errors of the SDK; the message is what the paywall's alert shows. */
sealed class PLYError(message: String?, cause: Throwable? = null) : Exception(message, cause) {
    class Application(message: String) : PLYError(message)
    /** The back end answered with an error, e.g. an unknown presentation. */
    class Api(message: String) : PLYError(message)
    class Network(cause: Throwable) : PLYError(cause.message, cause)
    object ProductNotFound : PLYError("Product not found")
    object NoPurchaseToRestore : PLYError(null)
}

enum class PLYPlanUpdatePolicy {
    IMMEDIATE_WITH_TIME_PRORATION, IMMEDIATE_AND_CHARGE_PRORATED_PRICE, IMMEDIATE_WITHOUT_PRORATION, DEFERRED
}
