package io.adn.sdk.internal.thirdparty.omsdk

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidNativeSessionProvider

/**
 * Measures a native image ad: load and impression only.
 */
internal class NativeDisplayAdMeasurementController(
    sessionProvider: OmidNativeSessionProvider,
    adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
    diagnosticReporter: DiagnosticReporter,
) : OmidAdMeasurementController(sessionProvider, adMeasurementVerificationResources, diagnosticReporter)
