/*
 * Base for Open Measurement controllers: createAdSession builds the session and its AdEvents, lets
 * a subclass add its own events objects, then stores the session. Every other call goes through
 * measure, which does nothing until a session is stored and after stopSession clears it.
 */
package io.adn.sdk.internal.thirdparty.omsdk

import android.view.View
import com.iab.omid.library.adnsdk.adsession.AdEvents
import com.iab.omid.library.adnsdk.adsession.AdSession
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidSessionProvider

private const val TAG = "AdMeasurement"

/**
 * Measurement never stops an ad: a session that cannot be created is reported and every later
 * call does nothing; a failing call is logged.
 */
internal abstract class OmidAdMeasurementController(
    private val sessionProvider: OmidSessionProvider,
    private val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    private val diagnosticReporter: DiagnosticReporter,
) : AdMeasurementController {

    /**
     * Non-null only between a successful createAdSession and stopSession; measure checks it before
     * each call.
     */
    protected var adSession: AdSession? = null
    protected var adEvents: AdEvents? = null

    /**
     * Events objects must be made before the session starts.
     */
    protected open fun onSessionCreated(session: AdSession) {}

    override fun createAdSession(creativeType: String) {
        runCatching {
            val session = sessionProvider.createSession(adMeasurementVerificationResources, creativeType)
            adEvents = AdEvents.createAdEvents(session)
            onSessionCreated(session)
            // Assigned last, so if making an events object throws, adSession stays null and every
            // later call is skipped.
            adSession = session
        }.onFailure {
            // The failure is reported under the OMID SDK init event.
            diagnosticReporter.reportFailure(DiagnosticEventBuilder.OmidSdkInit(), it.toAdException())
        }
    }

    override fun startAdSession(creativeType: String) = measure { adSession?.start() }

    override fun trackAdLoad() = measure { adEvents?.loaded() }

    override fun registerAdSessionView(view: View) = measure { adSession?.registerAdView(view) }

    override fun trackImpression() = measure { adEvents?.impressionOccurred() }

    override fun stopSession() = measure {
        adSession?.finish()
        // Clearing the session makes later calls, including a second stopSession, do nothing.
        adSession = null
    }

    protected fun measure(block: () -> Unit) {
        // Only the session is checked; a null events object is handled by the safe calls inside
        // each block.
        if (adSession == null) return
        runCatching(block).onFailure { Logger.e(TAG, it) }
    }
}
