// Stand-in for the IAB Open Measurement SDK for Android (see Omid.kt): session configuration and
// its enums.
package com.iab.omid.library.adnsdk.adsession

/**
 * The IAB OM SDK's CreativeType also has HTML_DISPLAY, AUDIO and DEFINED_BY_JAVASCRIPT.
 */
enum class CreativeType { NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { BEGIN_TO_RENDER, VIEWABLE }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner,
    val isolateVerificationScripts: Boolean,
) {
    companion object {
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner,
            isolateVerificationScripts: Boolean,
        ): AdSessionConfiguration {
            require(impressionOwner != Owner.NONE) { "Impression owner is none" }
            return AdSessionConfiguration(
                creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts,
            )
        }
    }
}
