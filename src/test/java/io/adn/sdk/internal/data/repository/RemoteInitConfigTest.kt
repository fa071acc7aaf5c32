/*
 * Runs SdkInitializer against an AdServerStub on a temporary folder and checks the init-config
 * cycle: each session applies the config cached by the one before, posts to /v1/init, and caches
 * the reply for the next session. It also checks which fields the request carries under each
 * privacy state, and that a failed fetch is reported to /v1/events while the cache stays as it
 * was.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.stubs.adserver.AdServerStub
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** The remote init config against the ad server stand-in, then its rules. */
@RunWith(AndroidJUnit4::class)
class RemoteInitConfigTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app: Context = ApplicationProvider.getApplicationContext()
    private val preferences = SharedPreferencesDataSource(app)
    private val cache = RemoteInitConfigCacheDataSource(preferences)
    private lateinit var server: AdServerStub

    @Before
    fun setUp() {
        server = AdServerStub.start(folder.root).apply { useAsSdkEndpoint() }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The server answers /v1/init with this file; a test that writes none gets a failed fetch.
     */
    private fun serveInitReply(json: String) =
        File(folder.root, "v1").apply { mkdirs() }.resolve("init").writeText(json)

    /** A new initializer, as in the next app session. */
    private fun initializeSession() {
        // The flag is checked right after initialize returns, so success must be reported
        // synchronously; a failure throws to stop the test with its message.
        var succeeded = false
        SdkInitializer().initialize(app, object : AdnInitializationCallback {
            override fun onInitializationSuccess() { succeeded = true }
            override fun onInitializationFailure(error: String) = throw AssertionError(error)
        })
        assertTrue(succeeded)
    }

    private fun awaitCachedConfig(expected: RemoteInitConfig) {
        // The reply is cached in the background, so this polls every 20 ms for up to 10 s, then
        // asserts once so that a timeout shows the last value read.
        val deadline = System.currentTimeMillis() + 10_000
        while (cache.getCachedConfig() != expected && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(expected, cache.getCachedConfig())
    }

    @Test
    fun refreshedReplyIsCachedAndConfiguresTheNextInitialization() {
        cache.save(RemoteInitConfigResponse(de = true, sid = 200, eid = "previous"))
        serveInitReply("""{"de":false,"sid":120,"eid":"next"}""")

        initializeSession()
        // This session runs on the previously cached config, not on the reply it is fetching.
        assertEquals(RemoteInitConfig(true, 200, "previous"), sdkConfigsDataSource.initConfig)
        assertEquals("POST", server.awaitRequest("/v1/init")?.method)
        awaitCachedConfig(RemoteInitConfig(false, 120, "next"))

        initializeSession()
        // A fresh initializer now takes the cached reply, and de false turns diagnostics off.
        assertEquals(RemoteInitConfig(false, 120, "next"), sdkConfigsDataSource.initConfig)
        assertEquals(false, sdkConfigsDataSource.isDiagnosticEnabled)
    }

    @Test
    fun requestCarriesDeviceDataOnlyWithConsent() {
        serveInitReply("""{"de":true,"sid":300}""")
        SdkInjector.initialize(app)
        val module = SdkInjector.sdkModule
        fun sentKeys(): Set<String> {
            // Privacy is synced before each refresh, so the request reflects the preference just
            // written.
            module.syncPrivacyInfoUseCase()()
            runBlocking { module.remoteInitConfigRepository.refreshConfigForNextSession() }
            return Json.parseToJsonElement(server.requests.last { it.path == "/v1/init" }.body).jsonObject.keys
        }

        // No GDPR and no opt-out: consent.
        assertTrue(sentKeys().containsAll(listOf("osVersion", "deviceManufacturer", "deviceModel")))
        // A CCPA opt-out (do not sell) sends the reduced form.
        preferences.sharedPreferences.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        // With the opt-out, the body has exactly these six keys and none of the device fields.
        assertEquals(
            setOf("packageName", "sdkVersion", "appVersion", "platform", "hasUserConsent", "doNotSell"),
            sentKeys(),
        )
    }

    @Test
    fun failedFetchKeepsTheCacheAndIsReported() {
        // The previous session enabled diagnostics; the stand-in has no reply for /v1/init.
        cache.save(RemoteInitConfigResponse(de = true, sid = 200, eid = "previous"))

        initializeSession()
        // Diagnostics are on only because the cached config has de true; the report is the events
        // request naming init_api_call, awaited for up to 10 s.
        val report = server.awaitRequest("/v1/events", 10_000) { "\"init_api_call\"" in it.body }
        assertNotNull(report)
        val tags = Json.parseToJsonElement(report!!.body).jsonObject["tags"]!!.jsonObject
        assertEquals("failure", tags["status"]?.jsonPrimitive?.content)
        assertEquals("InitApiCallFailure", tags["error_code"]?.jsonPrimitive?.content)
        // The failed fetch leaves the earlier cached config untouched.
        assertEquals(RemoteInitConfig(true, 200, "previous"), cache.getCachedConfig())
    }
}
