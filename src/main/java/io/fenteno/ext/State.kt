package io.fenteno.ext

import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan

/** Steps of a purchase or restore, posted on `Fenteno.purchaseStateLiveData`. */
sealed class State {
    /** Nothing pending: posted after each other state so a new observer gets no stale outcome. */
    object Idle : State()
    class PurchaseComplete(val plan: PLYPlan?) : State()
    class RestorationComplete(val plan: PLYPlan?) : State()
    /** The purchase changed the plan of a subscription the user already had. */
    object PurchaseDeferred : State()
    /** The store flow ended without payment. */
    object Cancelled : State()
    class Error(val error: PLYError) : State()
}
