package io.fenteno.managers

import billing.StoreBilling
import billing.StoreProductDetails
import io.fenteno.models.PLYPlan
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The store's details (prices, periods) of the plans' store products. */
object PLYProductsManager {
    private val storeProducts = LinkedHashMap<String, StoreProductDetails>()

    fun hasStoreProducts(): Boolean = synchronized(storeProducts) { storeProducts.isNotEmpty() }

    fun storeProduct(storeProductId: String?): StoreProductDetails? =
        storeProductId?.let { synchronized(storeProducts) { storeProducts[it] } }

    /** Asks the store for the details of the plans' products; returns those it knows. */
    suspend fun fetchStoreProducts(plans: List<PLYPlan>): List<StoreProductDetails> {
        val ids = plans.mapNotNull { it.store_product_id }.distinct()
        if (ids.isEmpty()) return emptyList()
        val details = withContext(Dispatchers.IO) { StoreBilling.queryProductDetails(ids) }
        synchronized(storeProducts) { details.forEach { storeProducts[it.productId] = it } }
        return details
    }
}
