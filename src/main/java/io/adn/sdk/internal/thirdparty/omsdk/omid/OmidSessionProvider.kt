/*
 * Turns a list of verification resources and custom reference data into an open-measurement
 * AdSession. createSession reads the measurement script from the storage repository's cache and
 * builds a native session context with the SDK's partner identity and the converted resources. It
 * then pairs that context with the configuration the subclass supplies. Subclasses decide only the
 * configuration; the script source, partner name and resource conversion are shared by every
 * provider.
 */
package io.adn.sdk.internal.thirdparty.omsdk.omid

import com.iab.omid.library.adnsdk.adsession.AdSession
import com.iab.omid.library.adnsdk.adsession.AdSessionConfiguration
import com.iab.omid.library.adnsdk.adsession.AdSessionContext
import com.iab.omid.library.adnsdk.adsession.Partner
import com.iab.omid.library.adnsdk.adsession.VerificationScriptResource
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import java.net.URL

/**
 * The measurement script initialization caches (see InitializeAdMeasurementUseCase).
 */
internal const val OMID_JS_URL = "https://framework.example/omid/android/1.5.2/omsdk-v1.js"
/**
 * File name passed together with OMID_JS_URL to getCachedFile when the script is read.
 */
private const val OMID_JS_ASSET_NAME = "omsdk-v1.js"
/**
 * Partner name reported to the measurement library, sent together with the version from
 * SdkManager.
 */
private const val OMID_PARTNER_NAME = "Adn"

/**
 * Builds native-owned measurement sessions running the cached measurement script; subclasses
 * give the session configuration.
 */
internal abstract class OmidSessionProvider(
    private val storageRepository: StorageRepository,
) {
    /**
     * Called once per createSession, only after the script has been read and the context built.
     */
    protected abstract fun configuration(): AdSessionConfiguration

    /**
     * Throws when the script is not available or the SDK is not active.
     */
    fun createSession(
        verificationResources: List<AdMeasurementVerificationResource>,
        customReferenceData: String,
    ): AdSession {
        // readText reads the whole script into memory synchronously, so this call blocks on file
        // I/O.
        val script = storageRepository.getCachedFile(OMID_JS_URL, OMID_JS_ASSET_NAME).readText()
        // Resources are converted in list order; an empty list gives a context with no
        // verification scripts. The null fills the content URL slot.
        val context = AdSessionContext.createNativeAdSessionContext(
            Partner.createPartner(OMID_PARTNER_NAME, SdkManager.sdkVersion()),
            script,
            verificationResources.map { it.toScriptResource() },
            null,
            customReferenceData,
        )
        // A fresh configuration is requested for every session, so it can reflect the subclass's
        // current fields.
        return AdSession.createAdSession(configuration(), context)
    }

    /**
     * The parameterised form is used only when both vendorKey and parameters are non-null; if
     * either is missing, both are dropped and only the URL is kept. URL(url) throws
     * MalformedURLException for a malformed url, which escapes createSession.
     */
    private fun AdMeasurementVerificationResource.toScriptResource(): VerificationScriptResource =
        if (vendorKey != null && parameters != null) {
            VerificationScriptResource.createVerificationScriptResourceWithParameters(vendorKey, URL(url), parameters)
        } else {
            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(URL(url))
        }
}
