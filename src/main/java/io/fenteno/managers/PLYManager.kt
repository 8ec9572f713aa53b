package io.fenteno.managers

import android.annotation.SuppressLint
import android.content.Context
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The SDK's state: its context, its storage, the events of the session and the back end's address. */
@SuppressLint("StaticFieldLeak")
object PLYManager {
    /** The paywall back end; a setting pointing at this machine. */
    @JvmStatic
    var baseUrl: String = "http://localhost:8080/"

    private var context: Context? = null

    val storage = PLYStorage()

    private val recordedEvents = mutableListOf<Pair<String, Map<String, Any>>>()

    /** The events of the session, oldest first: each name with its properties. */
    val events: List<Pair<String, Map<String, Any>>>
        get() = synchronized(recordedEvents) { recordedEvents.toList() }

    fun setContext(context: Context) {
        this.context = context.applicationContext
        storage.load(context.applicationContext)
    }

    internal fun context(): Context? = context

    fun isConfigured(): Boolean = context != null && PLYStoreManager.isConnected()

    /** Connects the store. */
    suspend fun configure() {
        PLYStoreManager.connect()
    }

    /** Records an event with its properties, written through the events' adapters. */
    fun newEvent(event: PLYEvent) {
        val properties = event.properties().toMap() ?: emptyMap()
        synchronized(recordedEvents) { recordedEvents.add(event.name to properties) }
        PLYLogger.d("Event ${event.name} $properties")
    }

    /** Looks for the user's purchases in the store; the outcome comes back as a State. */
    fun restorePurchases() {
        MainScope().launch { PLYStoreManager.restore() }
    }
}
