// Stand-in for the IAB Open Measurement SDK for Android (see Omid.kt): partner, session context
// and verification script resources, as the measurement wrappers build them.
package com.iab.omid.library.adnsdk.adsession

import java.net.URL

/**
 * Factories build partner, verification-resource and native session-context values, rejecting
 * blank strings with IllegalArgumentException; the context keeps its own copy of the resource
 * list.
 */
class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String): Partner {
            require(name.isNotBlank()) { "Name is null or empty" }
            require(version.isNotBlank()) { "Version is null or empty" }
            return Partner(name, version)
        }
    }
}

class VerificationScriptResource private constructor(
    val vendorKey: String?,
    val resourceUrl: URL,
    val verificationParameters: String?,
) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(
            vendorKey: String,
            resourceUrl: URL,
            verificationParameters: String,
        ): VerificationScriptResource {
            require(vendorKey.isNotBlank()) { "VendorKey is null or empty" }
            require(verificationParameters.isNotBlank()) { "VerificationParameters is null or empty" }
            return VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
        }

        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(resourceUrl: URL): VerificationScriptResource =
            VerificationScriptResource(null, resourceUrl, null)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val omidJsScriptContent: String,
    val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?,
    val customReferenceData: String?,
) {
    companion object {
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ): AdSessionContext {
            require(omidJsScriptContent.isNotBlank()) { "OM SDK JS script content is null or empty" }
            return AdSessionContext(partner, omidJsScriptContent, verificationScriptResources.toList(), contentUrl, customReferenceData)
        }
    }
}
