/*
 * Checks DiagnosticReporter against an AdServerStub on a temporary folder: while the remote config
 * enables diagnostics, start and failure reports reach /v1/events as DiagnosticEventBody JSON
 * carrying placement, mediation, init date and session id; while it is disabled, no request is
 * made. Each test gets a fresh server, a fresh SdkInjector setup and a reporter from it.
 */
package io.adn.sdk.internal.domain.diagnostic

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting.initializeSdk
import io.adn.sdk.testing.SdkTesting.waitUntil
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith

/** Diagnostics against the ad server stand-in, and diagnostics off. */
@RunWith(AndroidJUnit4::class)
class DiagnosticReporterTest {
    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: AdServerStub
    private lateinit var reporter: DiagnosticReporter

    @Before
    fun setUp() {
        server = AdServerStub.start(folder.root).apply { useAsSdkEndpoint() }
        SdkInjector.initialize(ApplicationProvider.getApplicationContext())
        reporter = SdkInjector.sdkModule.createDiagnosticReporter()
    }

    @After
    fun tearDown() = server.stop()

    private fun awaitEvent(status: String): DiagnosticEventBody {
        // Matches a request whose body has the given status and names token_generation, so start
        // and failure are told apart; the body must decode as DiagnosticEventBody.
        val request = server.awaitRequest(EVENTS) { "\"status\":\"$status\"" in it.body && "token_generation" in it.body }
        return Json.decodeFromString(DiagnosticEventBody.serializer(), request!!.body)
    }

    @Test
    fun startAndFailureArePostedAsDiagnosticEventBodyWhileEnabled() {
        // The SDK's initialization gives the init date, and the session it starts gives the id.
        assertEquals("success", initializeSdk())
        val sessions = SdkInjector.sdkModule.sdkSessionRepository
        assertTrue(waitUntil { sessions.sessionId != null })
        // A reporter created now, after initialization and the session start, replaces the one
        // from setUp.
        reporter = SdkInjector.sdkModule.createDiagnosticReporter()
        sdkConfigsDataSource.setRemoteInitConfig(RemoteInitConfig(diagnosticEnabled = true, extraInitDebug = "cohort"))
        reporter.updateAdPlacement(AdnAdPlacement.REWARDED)
        val event = DiagnosticEventBuilder.TokenGeneration()

        reporter.reportStart(event)
        reporter.reportFailure(event, AdException(AdError.ProtoFieldConversionError, "bad field"))

        val start = awaitEvent("start")
        val failure = awaitEvent("failure")
        for (body in listOf(start, failure)) {
            assertEquals("token_generation", body.eventName)
            assertEquals("rewarded", body.adPlacement)
            assertEquals("cohort", body.extraInitDebug)
            // "none" is the value of AdnMediationType.NONE.
            assertEquals("none", body.mediationType)
            assertEquals(sdkConfigsDataSource.sdkInitDate!!, body.sdkInitDate)
            assertEquals(sessions.sessionId, body.sdkSessionId)
        }
        // The failure's tags carry the AdError name, the exception message and a duration.
        assertEquals(JsonPrimitive("ProtoFieldConversionError"), failure.tags["error_code"])
        assertEquals(JsonPrimitive("bad field"), failure.tags["error_message"])
        assertTrue(failure.tags.containsKey("duration_ms"))
    }

    @Test
    fun nothingIsSentWhileDisabled() {
        // There is no SDK initialization here; with diagnostics off, start, success and a plain
        // event together send nothing within 1 s.
        sdkConfigsDataSource.setRemoteInitConfig(RemoteInitConfig(diagnosticEnabled = false))
        val event = DiagnosticEventBuilder.InitApiCall()

        reporter.reportStart(event)
        reporter.reportSuccess(event)
        reporter.reportEvent(DiagnosticEventBuilder.OmidSdkInit())

        // The assertion requires awaitRequest to return null when nothing arrives before the
        // timeout.
        assertNull(server.awaitRequest(EVENTS, timeoutMs = 1_000))
    }
}

/**
 * The events path used by both tests and by awaitEvent.
 */
private const val EVENTS = "/v1/events"
