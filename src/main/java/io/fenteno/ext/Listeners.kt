package io.fenteno.ext

import androidx.fragment.app.FragmentActivity
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYSubscriptionData

/**
 * Receives the result of a paywall when it closes. A single method returning void, so Java passes
 * a lambda or an anonymous class.
 */
fun interface ProductViewResultListener {
    fun onResult(result: PLYProductViewResult, plan: PLYPlan?)
}

/** Receives the user's subscriptions, on the main thread. */
interface SubscriptionsListener {
    fun onSuccess(subscriptionsData: List<PLYSubscriptionData>)
    fun onFailure(throwable: Throwable)
}

/**
 * Called when the paywall's login button is tapped. The app shows its login screen and, once the
 * user is logged in (after `Fenteno.userLogin`), calls onLoginSuccessful(true) to refresh the
 * paywall.
 */
fun interface PLYLoginTappedListener {
    fun onLoginTapped(activity: FragmentActivity?, onLoginSuccessful: (Boolean) -> Unit)
}
