package io.adn.sdk.internal.thirdparty.omsdk.omid

import android.content.Context
import com.iab.omid.library.adnsdk.Omid
import io.adn.sdk.internal.domain.repository.AdMeasurementInitializer

/**
 * Activates the Open Measurement SDK with the application context.
 */
internal class OmidInitializer(
    private val context: Context,
) : AdMeasurementInitializer {
    override fun initialize() {
        // The application context keeps the SDK from holding an activity.
        Omid.activate(context.applicationContext)
    }
}
