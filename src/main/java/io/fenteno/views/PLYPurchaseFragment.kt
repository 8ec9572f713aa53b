package io.fenteno.views

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import io.fenteno.R
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.State
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan

/**
 * A paywall screen: it follows the purchase flow's states while its view exists, shows the SDK's
 * alerts and starts store purchases.
 */
abstract class PLYPurchaseFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Fenteno.purchaseStateLiveData.observe(viewLifecycleOwner) { state -> observeState(state) }
    }

    /** Cancelled or failed purchases bring the paywall back; a failure is also shown. */
    open fun observeState(state: State) {
        when (state) {
            is State.Cancelled -> hideProgress()
            is State.Error -> {
                hideProgress()
                if (isAdded) displayAlert(PLYAlertMessage.InAppError(state.error))
            }
            else -> {}
        }
    }

    fun displayAlert(alertMessage: PLYAlertMessage, onDismiss: (() -> Unit)? = null) {
        val context = context ?: return
        AlertDialog.Builder(context)
            .setMessage(alertMessage.message(context))
            .setPositiveButton(R.string.ply_alert_ok) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { onDismiss?.invoke() }
            .show()
    }

    /** Starts the store's purchase of the plan; its outcome comes back as a State. */
    fun purchase(plan: PLYPlan) {
        PLYStoreManager.purchase(activity, plan)
    }

    open fun hideProgress() {}
}
