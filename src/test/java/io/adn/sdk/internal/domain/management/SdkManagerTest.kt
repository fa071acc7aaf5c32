/*
 * Exercises SdkManager's public calls against an AdServerStub whose temp folder serves a fixed
 * init response and the OMID script. The SDK is reset before each test, so initialization starts
 * from scratch. Results are read back from SdkInjector's module, the stub's request log, the
 * process lifecycle and, for the bid token, the JSON logged under TOKEN_TAG while verbose is on.
 * tearDown puts back every setting the tests change.
 */
package io.adn.sdk.internal.domain.management

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.DeadObjectException
import android.os.Parcel
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.handler.NoOpAdHandler
import io.adn.sdk.internal.domain.model.ad.AttributionSource
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting.initializeSdk
import io.adn.sdk.testing.SdkTesting.resetSdk
import io.adn.sdk.testing.SdkTesting.waitUntil
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Initialization, settings, debug info and self-attribution through SdkManager, against the ad server stand-in. */
@RunWith(AndroidJUnit4::class)
class SdkManagerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The default preferences file; initialization reads the privacy keys written here, as
     * doNotSell turning true shows.
     */
    private val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
    private lateinit var server: AdServerStub

    @Before
    fun setUp() {
        val folder = Files.createTempDirectory("adserver").toFile()
        // de, sid and eid come back in the cached config as diagnosticEnabled false, a 120 s
        // session inactivity and extraInitDebug "debug".
        serve(folder, "v1/init", """{"de":false,"sid":120,"eid":"debug"}""")
        serve(folder, "omid/android/1.5.2/omsdk-v1.js", "var omid = {};")
        server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
        // Reset after the stub is the endpoint, so each test's initialization runs fully against
        // it.
        resetSdk()
    }

    @After
    fun tearDown() {
        SdkManager.setTestMode(false)
        SdkManager.setIsVerbose(false)
        SdkManager.setSdkParameter("tcf_mode", 1)
        SdkManager.setSdkParameter("enable_self_attribution_tracking", false)
        SdkManager.setPublisherSignals("{}")
        SdkManager.setPublisherSignals(emptyMap())
        server.stop()
    }

    @Test
    fun initializeRunsThePostInitializationTasks() {
        // Built but never created; it is only passed in to ask for an ad.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val early = SdkManager.getFullscreenAdInstance(AdnAdPlacement.INTERSTITIAL, activity, fullscreenListener)
        // Before initialization the SDK gives out a handler that does nothing.
        assertTrue(early is NoOpAdHandler)
        preferences.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        val lifecycle = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Counted before init, so the later check sees exactly one observer added.
        val observers = lifecycle.observerCount

        assertEquals("success", initializeSdk())
        assertTrue(SdkManager.isInitialized())
        assertEquals("4.28.1", SdkManager.sdkVersion())
        val module = SdkInjector.sdkModule
        // After a reset this is the first app open and the first session.
        assertTrue(waitUntil { module.sdkSessionRepository.appOpenCount == 1 && module.sdkSessionRepository.sessionCount == 1 })
        assertTrue(waitUntil { module.privacyDataSource.privacyInfo.doNotSell })
        assertNotNull(server.awaitRequest("/omid/android/1.5.2/omsdk-v1.js"))
        assertNotNull(server.awaitRequest("/v1/init"))
        val cached = RemoteInitConfig(diagnosticEnabled = false, sessionInactivityDurationSeconds = 120, extraInitDebug = "debug")
        assertTrue(waitUntil { module.remoteInitConfigCacheDataSource.getCachedConfig() == cached })
        assertTrue(waitUntil { lifecycle.observerCount == observers + 1 })
        // Self-attribution is off by default, so nothing was reported.
        assertFalse(server.requests.any { it.path == "/v1/install" })
    }

    @Test
    fun settingsReachTheBidTokenAndPrivacy() {
        // GDPR applies, with a stored purpose consent string whose use depends on tcf_mode.
        preferences.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit()
        initializeSdk()
        // Verbose makes the repository log each token, which bidTokenJson parses.
        SdkManager.setIsVerbose(true)
        SdkManager.setTestMode(true)
        SdkManager.setAdsMuted(true)
        // tcf_mode takes an Int here and a String later; both take effect.
        SdkManager.setSdkParameter("tcf_mode", 0)
        val token = bidTokenJson()
        assertEquals(1, token.getInt("test_mode"))
        // With TCF off the stored (refused) consent is not read.
        assertEquals(1, token.getInt("ads_consent_given"))
        assertTrue(sdkConfigsDataSource.isAdsMuted)

        SdkManager.setSdkParameter("tcf_mode", "1")
        // With TCF on, the stored consents are read and give 0.
        assertEquals(0, bidTokenJson().getInt("ads_consent_given"))
        // Without verbose logging the token is no longer logged.
        SdkManager.setIsVerbose(false)
        requestBidToken()
        // Each of the two verbose requests logged one token line; the third, made after verbose
        // was turned off, added none.
        assertEquals(2, ShadowLog.getLogsForTag(TOKEN_TAG).size)
    }

    @Test
    fun debugInfoDescribesTheMomentOfTheCall() {
        // The text reflects state at the moment of each call.
        assertTrue(SdkManager.logSdkDebugInfo().contains("Initialized: false"))
        initializeSdk()
        SdkManager.setTestMode(true)
        SdkManager.setPublisherSignals(mapOf("mmp_id" to "m"))
        val text = SdkManager.logSdkDebugInfo()
        // Each substring is also the failure message, naming whichever one is missing.
        listOf("Initialized: true", "Test mode: true", "Publisher signals map: {mmp_id=m}", "Privacy: ", "Session: ")
            .forEach { assertTrue(it, text.contains(it)) }
    }

    @Test
    fun selfAttributionStoresTheReferrerOnceAndReportsIt() {
        // Set before initializing, so initialization sends the install report.
        SdkManager.setSdkParameter("enable_self_attribution_tracking", true)
        initializeSdk()
        val report = server.awaitRequest("/v1/install")
        // No referrer service is set up in this test, so the source is unknown.
        assertEquals("unknown", JSONObject(report!!.body).getString("source"))
        val storage = SdkInjector.sdkModule.installReferrerStorage
        // The stored flag may trail the request, so it is waited for.
        assertTrue(waitUntil { storage.isReported() })
        assertEquals(AttributionSource.Unknown, storage.getAttributionSource())

        // Once reported, a later initialization sends nothing more.
        initializeSdk()
        // The predicate skips the first report by identity; null after 1 s means no second install
        // request arrived.
        assertNull(server.awaitRequest("/v1/install", timeoutMs = 1_000) { it !== report })
    }

    @Test
    fun aReferrerServiceThatDiesAfterSetupIsReportedAsUnknown() {
        // The Play Store's referrer service connects, then dies before the referrer is read.
        val service = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(context.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = service.packageName; versionCode = 80_837_300 })
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        // Every call through this binder throws, so binding succeeds but reading the referrer
        // fails.
        val deadService = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) = throw DeadObjectException()
        }
        shadowOf(context as Application).setComponentNameAndServiceForBindService(service, deadService)
        SdkManager.setSdkParameter("enable_self_attribution_tracking", true)
        initializeSdk()
        assertTrue(waitUntil { server.requests.any { it.path == "/v1/install" } })
        // A failed read is reported the same way as a missing referrer: source unknown.
        assertEquals("unknown", JSONObject(server.awaitRequest("/v1/install")!!.body).getString("source"))
    }

    /** Asks SdkManager for a token and waits for the callback. */
    private fun requestBidToken() {
        var answered = false
        SdkManager.getBidToken(AdnAdPlacement.INTERSTITIAL, object : AdnBidTokenCallback {
            override fun onBidTokenSuccess(token: String) { answered = true }
            override fun onBidTokenFailure(error: String) = throw AssertionError(error)
        })
        assertTrue(waitUntil { answered })
    }

    /** The token JSON as BidTokenRepositoryImpl logs it while verbose. */
    private fun bidTokenJson(): JSONObject {
        requestBidToken()
        return JSONObject(ShadowLog.getLogsForTag(TOKEN_TAG).last().msg.removePrefix("Bid Token: "))
    }

    private fun serve(folder: File, path: String, content: String) =
        File(folder, path).apply { parentFile!!.mkdirs() }.writeText(content)

    /**
     * Callbacks are ignored; only the type of handler returned is checked.
     */
    private val fullscreenListener = object : AdnFullscreenAdListener {
        override fun onAdLoaded() = Unit
        override fun onAdLoadFailed(error: String) = Unit
        override fun onAdImpression() = Unit
        override fun onAdClicked() = Unit
        override fun onAdDismissed() = Unit
    }
}

private const val TOKEN_TAG = "BidTokenRepository"
