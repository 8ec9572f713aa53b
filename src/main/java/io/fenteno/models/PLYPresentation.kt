package io.fenteno.models

import com.squareup.moshi.JsonClass
import io.fenteno.views.template.models.Component

/** A paywall as the back end describes it: its component tree, colours and the products it sells. */
@JsonClass(generateAdapter = true)
class PLYPresentation(
    val id: String,
    val vendorId: String? = null,
    val root: Component? = null,
    val backgroundColor: String? = null,
    val closeButtonColor: String? = null,
    val isCloseButtonVisible: Boolean? = null,
    val defaultPlanVendorId: String? = null,
    val defaultPresentationVendorId: String? = null,
    val products: List<PLYProduct> = emptyList()
)
