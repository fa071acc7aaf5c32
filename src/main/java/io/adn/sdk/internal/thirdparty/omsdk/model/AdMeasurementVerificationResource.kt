package io.adn.sdk.internal.thirdparty.omsdk.model

/**
 * A verification script an ad asks to be run in its measurement session: the script url, and the
 * vendor key and parameters the vendor needs (both absent for a script without parameters).
 */
internal data class AdMeasurementVerificationResource(
    val vendorKey: String?,
    val url: String,
    val parameters: String?,
)
