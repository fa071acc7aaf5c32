package io.adn.sdk.internal.data.api.local

import io.adn.sdk.internal.common.utils.asIntOrNull
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.config.SdkParameters
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.publisher.AdnMediationType
import kotlin.random.Random

/**
 * Source of truth for publisher [SdkParameters]
 */
internal class SdkConfigDataSource(private val sdkParameters: SdkParameters = SdkParameters()) {

    /**
     * Whether this user falls into the diagnostic cohort (a random draw from 0..99 below
     * [DIAGNOSTIC_COHORT_SIZE_PERCENT]). Used as the diagnostic setting until a Remote Init
     * Config is set.
     */
    private val isInDiagnosticCohort: Boolean =
        Random.nextInt(100) < DIAGNOSTIC_COHORT_SIZE_PERCENT
    /**
     * Until setRemoteInitConfig is called, diagnostics follow the random cohort draw alone.
     */
    private var currentInitConfig: RemoteInitConfig = RemoteInitConfig(isInDiagnosticCohort)

    var isAdsMuted: Boolean = false
    var isTestMode: Boolean = false
    var mediationType: AdnMediationType = AdnMediationType.NONE

    /** When the SDK's initialization succeeded (epoch milliseconds); null before. */
    var sdkInitDate: Long? = null

    /**
     * Unknown keys and values of the wrong type are ignored without error.
     */
    fun setSdkParameter(key: String, value: Any) {
        when (key) {
            "enable_self_attribution_tracking" -> {
                if (value is Boolean) {
                    sdkParameters.isSelfAttributionTrackingEnabled = value
                }
            }
            "tcf_mode" -> {
                // Accepts an Int or a numeric String; anything else leaves the current tcf mode
                // unchanged.
                value.asIntOrNull()?.let { tcfInt ->
                    sdkParameters.tcfMode = TcfMode.from(tcfInt)
                }
            }
        }
    }

    val isSelfAttributionTrackingEnabled: Boolean
        get() = sdkParameters.isSelfAttributionTrackingEnabled

    val tcfMode: TcfMode
        get() = sdkParameters.tcfMode

    val initConfig: RemoteInitConfig
        get() = currentInitConfig

    val isDiagnosticEnabled: Boolean
        get() = currentInitConfig.diagnosticEnabled

    /**
     * Replaces the whole config, so the cohort draw no longer decides whether diagnostics are
     * enabled.
     */
    fun setRemoteInitConfig(config: RemoteInitConfig) {
        currentInitConfig = config
    }
}

/**
 * Draws 0 to 4 qualify, which is 5 of 100 values.
 */
private const val DIAGNOSTIC_COHORT_SIZE_PERCENT = 5
