package io.fenteno.managers

import android.content.res.AssetManager
import android.net.Uri
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPresentation
import io.fenteno.network.PLYMoshiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Fetches presentations from the paywall back end and reads them with the SDK's Moshi. */
object PLYPresentationManager {

    /**
     * The presentation `presentationId` ("DEFAULT" when null) from `PLYManager.baseUrl`; its
     * products join the known products. Throws PLYError when the back end can't be reached,
     * answers an error, or sends something that is not a presentation.
     */
    suspend fun getPresentation(presentationId: String?, productId: String?, planId: String?): PLYPresentation {
        val url = Uri.parse(PLYManager.baseUrl).buildUpon()
            .appendPath("presentations")
            .appendPath(presentationId ?: "DEFAULT")
            .apply {
                productId?.let { appendQueryParameter("product_id", it) }
                planId?.let { appendQueryParameter("plan_id", it) }
            }
            .build().toString()
        val body = withContext(Dispatchers.IO) { get(url) }
        val presentation = parse(body)
        PLYManager.storage.addProducts(presentation.products)
        return presentation
    }

    /** A presentation from the app's assets (a test template). */
    fun getTestPresentation(assets: AssetManager, template: String): PLYPresentation {
        val body = try {
            assets.open(template).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            throw PLYError.Network(e)
        }
        return parse(body).also { PLYManager.storage.addProducts(it.products) }
    }

    fun parse(json: String): PLYPresentation = try {
        PLYMoshiProvider.moshi.adapter(PLYPresentation::class.java).fromJson(json)
    } catch (e: Exception) {
        throw PLYError.Application("Invalid presentation: ${e.message}")
    } ?: throw PLYError.Application("Empty presentation")

    private fun get(url: String): String {
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 10_000
                readTimeout = 10_000
                setRequestProperty("Accept", "application/json")
                Fenteno.apiKey?.let { setRequestProperty("X-Api-Key", it) }
            }
        } catch (e: IOException) {
            throw PLYError.Network(e)
        }
        try {
            val code = connection.responseCode
            if (code !in 200..299) {
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw PLYError.Api(errorMessage(error) ?: "HTTP $code")
            }
            return connection.inputStream.bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            throw PLYError.Network(e)
        } finally {
            connection.disconnect()
        }
    }

    /** The message of an error answer: its "message" or "error", at the top or under "status". */
    private fun errorMessage(body: String?): String? = try {
        val json = JSONObject(body ?: return null)
        val status = json.optJSONObject("status")
        listOf(json.optString("message"), json.optString("error"), status?.optString("message").orEmpty())
            .firstOrNull { it.isNotBlank() }
    } catch (e: Exception) {
        null
    }
}
