package io.adn.sdk.internal.data.api.local

import android.content.Context
import io.adn.sdk.internal.domain.model.privacy.AdvertisingInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the advertising id and the app set id from Play services, which the SDK does not bundle:
 * the services are looked up at run time, and the result is null when the app does not ship the
 * ads identifier library or the lookup fails.
 */
internal class AdvertisingIdsDataSource(private val context: Context) {

    suspend fun getAdvertisingInfo(): AdvertisingInfo? =
        withContext(Dispatchers.IO) {
            // A missing Play services class or any failure inside makes the whole result null.
            runCatching {
                // AdvertisingIdClient.getAdvertisingIdInfo(context) blocks, hence the IO dispatcher.
                val info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context::class.java)
                    .invoke(null, context)!!
                // The app set lookup fails on its own, so the advertising id is still returned
                // without it.
                val appSetInfo = runCatching { appSetIdInfo() }.getOrNull()
                AdvertisingInfo(
                    advertisingId = info.call("getId") as String?,
                    limitAdTrackingEnabled = info.call("isLimitAdTrackingEnabled") as Boolean,
                    appSetId = appSetInfo?.call("getId") as String?,
                    appSetIdScope = appSetInfo?.call("getScope") as Int?,
                )
            }.getOrNull()
        }

    /** AppSet.getClient(context).getAppSetIdInfo(), awaited through Tasks.await. */
    private fun appSetIdInfo(): Any {
        val client = Class.forName("com.google.android.gms.appset.AppSet")
            .getMethod("getClient", Context::class.java)
            .invoke(null, context)!!
        val task = Class.forName("com.google.android.gms.appset.AppSetIdClient")
            .getMethod("getAppSetIdInfo")
            .invoke(client)!!
        val tasks = Class.forName("com.google.android.gms.tasks.Tasks")
        val taskClass = Class.forName("com.google.android.gms.tasks.Task")
        // Tasks.await blocks and throws on the main thread, which is why this runs on the IO
        // dispatcher.
        return tasks.getMethod("await", taskClass).invoke(null, task)!!
    }

    /**
     * This finds public methods by name on the object's runtime class.
     */
    private fun Any.call(method: String): Any? = javaClass.getMethod(method).invoke(this)
}
