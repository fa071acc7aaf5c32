/*
 * Checks the bid token, a Base64 protobuf, first through SdkManager's callback and then through
 * the use case and repository directly. decode reads the top-level protobuf fields by hand into a
 * map keyed by FeatureKey, so tests check presence and values without a message class. Each test
 * starts an AdServerStub on an empty folder as the endpoint and initializes the SDK. tearDown
 * clears both forms of publisher signals before stopping the server.
 */
package io.adn.sdk.internal.domain.management

import adn.analytics.AdnDataConverter
import adn.analytics.FeatureKey
import android.os.Looper
import android.util.Base64
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.protobuf.CodedInputStream
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.bidTokenHandler
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The bid token through SdkManager, then the token rules. */
@RunWith(AndroidJUnit4::class)
class BidTokenTest {
    private lateinit var server: AdServerStub

    @Before
    fun setUp() {
        // The stub must be the endpoint before initialization, so it starts first.
        server = AdServerStub.start(Files.createTempDirectory("adserver").toFile()).apply { useAsSdkEndpoint() }
        assertEquals("success", SdkTesting.initializeSdk())
    }

    @After
    fun tearDown() {
        SdkManager.setPublisherSignals("{}")
        SdkManager.setPublisherSignals(emptyMap())
        server.stop()
    }

    @Test
    fun getBidTokenGivesBase64ProtobufToken() {
        var answer: Result<String>? = null
        SdkManager.getBidToken(AdnAdPlacement.REWARDED, callback { answer = it })
        // The callback comes through the main looper, so the looper is idled by hand for up to 10
        // s of real time; if no answer arrives, answer!! fails the test.
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val token = decode(answer!!.getOrThrow())
        assertEquals("4.28.1", token.string(FeatureKey.SDK_VERSION))
        // Only a lower bound, since the exact value depends on tokens built earlier.
        assertTrue(token.getValue(FeatureKey.GLOBAL_TOKEN_INDEX).single() as Long >= 1)
        assertTrue(FeatureKey.BATTERY in token)
    }

    @Test
    fun beforeInitializationTheCallbackGetsTheError() {
        var answer: Result<String>? = null
        // This SdkInitializer has never run, so fetch fails; no looper is idled, so the callback
        // has already run when fetch returns.
        bidTokenHandler(AdnAdPlacement.INTERSTITIAL, callback { answer = it }, SdkInitializer()).fetch()
        assertEquals("SDK is not initialized", answer!!.exceptionOrNull()!!.message)
    }

    @Test
    fun indexesCountUpGloballyAndPerPlacement() {
        // Order is I, R, I: the global index rises by one per token, e.g. 5, 6, 7, while
        // INTERSTITIAL's own index moves only from its first token to its third, e.g. 2 then 3.
        val tokens = listOf(AdnAdPlacement.INTERSTITIAL, AdnAdPlacement.REWARDED, AdnAdPlacement.INTERSTITIAL)
            .map { decode(buildToken(it)) }
        val global = tokens.map { it.getValue(FeatureKey.GLOBAL_TOKEN_INDEX).single() as Long }
        val perPlacement = tokens.map { it.getValue(FeatureKey.TOKEN_INDEX).single() as Long }
        assertEquals(listOf(global[0], global[0] + 1, global[0] + 2), global)
        assertEquals(perPlacement[0] + 1, perPlacement[2])
    }

    @Test
    fun consentGatesDeviceData() {
        // The SDK's own preferences; the privacy string written here is what the token builder
        // reads.
        val preferences = SdkInjector.sdkModule.sharedPreferencesDataSource.sharedPreferences
        assertTrue(FeatureKey.PPI in decode(buildToken(AdnAdPlacement.NATIVE)))
        // A CCPA opt-out ("1YYN") means do-not-sell: no device or publisher data, the flags stay.
        SdkManager.setPublisherSignals(mapOf("mmp_id" to "m"))
        preferences.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        try {
            val token = decode(buildToken(AdnAdPlacement.NATIVE))
            listOf(FeatureKey.PPI, FeatureKey.BATTERY, FeatureKey.CONNECTIVITY, FeatureKey.MMP_ID)
                .forEach { assertFalse(it.name, it in token) }
            // The opt-out flag stays as the varint 1 while the data it covers is dropped.
            assertEquals(1L, token.getValue(FeatureKey.DO_NOT_SELL).single())
            assertTrue(FeatureKey.IDFA_AUTHORIZATION_STATUS in token)
        } finally {
            // Removed even if an assert fails, so later tokens are built without the opt-out.
            preferences.edit().remove("IABUSPrivacy_String").commit()
        }
    }

    @Test
    fun publisherSignalMapWinsOverJsonAndMalformedJsonIsIgnored() {
        // Keys merge: the map's mmp_id wins over the JSON one, while game_count, set only in the
        // JSON, still arrives as 3.
        SdkManager.setPublisherSignals("""{"mmp_id":"from-json","game_count":3}""")
        SdkManager.setPublisherSignals(mapOf("mmp_id" to "from-map"))
        val token = decode(buildToken(AdnAdPlacement.INTERSTITIAL))
        assertEquals("from-map", token.string(FeatureKey.MMP_ID))
        assertEquals(3L, token.getValue(FeatureKey.GAME_COUNT).single())

        // Malformed JSON does not fail the build, but the earlier JSON signals are gone: the SDK
        // version is there, game_count is not.
        SdkManager.setPublisherSignals("{not json")
        val withBadJson = decode(buildToken(AdnAdPlacement.INTERSTITIAL))
        assertEquals("4.28.1", withBadJson.string(FeatureKey.SDK_VERSION))
        assertFalse(FeatureKey.GAME_COUNT in withBadJson)
    }

    @Test
    fun conversionErrorsAreReportedNotThrown() {
        // Three keys in, two errors out: the unknown key and the null ppi are each reported, and
        // only sdk_version is written.
        val result = AdnDataConverter().convertToProto(
            JSONObject().put("sdk_version", "1").put("no_such_key", 1).put("ppi", JSONObject.NULL),
        )
        assertEquals(2, result.errors.size)
        val converted = decode(result.protobufBase64)
        assertEquals(setOf(FeatureKey.SDK_VERSION), converted.keys)
        assertEquals("1", converted.string(FeatureKey.SDK_VERSION))

        val failures = mutableListOf<Pair<DiagnosticEventBuilder, AdException>>()
        val reporter = object : DiagnosticReporter {
            override fun reportStart(event: DiagnosticEventBuilder) = Unit
            override fun reportSuccess(event: DiagnosticEventBuilder) = Unit
            override fun reportFailure(event: DiagnosticEventBuilder, error: AdException) { failures += event to error }
            override fun reportEvent(event: DiagnosticEventBuilder) = Unit
            override fun updateShowStartedDate() = Unit
            override fun updateAdPlacement(placement: AdnAdPlacement) = Unit
        }
        // Built from the module's own dependencies but with the recording reporter, so this
        // repository's failures land in failures.
        val repository = with(SdkInjector.sdkModule) {
            BidTokenRepositoryImpl(
                advertisingIdsDataSource, systemInfoDataSource, appInfoDataSource, publisherSignalsDataSource,
                privacyDataSource, networkStatusService, sdkSessionRepository, assetDownloadMetricsRepository,
                tokenDataConverter, reporter,
            )
        }
        // An unknown signal key is reported as one conversion failure naming it, yet buildBidToken
        // still returns a token.
        SdkManager.setPublisherSignals(mapOf("not_a_feature" to 1))
        val token = decode(runBlocking { repository.buildBidToken(AdnAdPlacement.REWARDED) })
        assertEquals("4.28.1", token.string(FeatureKey.SDK_VERSION))
        val (event, error) = failures.single()
        assertTrue(event is DiagnosticEventBuilder.TokenGeneration)
        assertEquals(AdError.ProtoFieldConversionError, error.error)
        assertTrue(error.message!!.contains("not_a_feature"))
    }

    /**
     * Calls the use case directly, with no callback or looper, and throws on a failure result.
     */
    private fun buildToken(placement: AdnAdPlacement): String =
        runBlocking { SdkInjector.sdkModule.getBidTokenUseCase(placement).invoke().getOrThrow() }

    private fun callback(answer: (Result<String>) -> Unit) = object : AdnBidTokenCallback {
        override fun onBidTokenSuccess(token: String) = answer(Result.success(token))
        override fun onBidTokenFailure(error: String) = answer(Result.failure(Exception(error)))
    }

    /** Top-level fields by key: varints as Long, doubles as Double, length-delimited as bytes. */
    private fun decode(base64: String): Map<FeatureKey, List<Any>> {
        val input = CodedInputStream.newInstance(Base64.decode(base64, Base64.NO_WRAP))
        val fields = mutableMapOf<FeatureKey, MutableList<Any>>()
        while (true) {
            // readTag gives 0 once the input is used up, which ends the loop.
            val tag = input.readTag()
            if (tag == 0) break
            // The low three bits are the wire type; any type other than varint, 64-bit or
            // length-delimited fails the test.
            val value: Any = when (tag and 7) {
                0 -> input.readInt64()
                1 -> input.readDouble()
                2 -> input.readByteArray()
                else -> error("wire type ${tag and 7}")
            }
            // The field number is a one-based index into FeatureKey.entries: tag 10 is field 1
            // with wire type 2, stored as bytes under entries[0]. Repeated fields collect in
            // order.
            fields.getOrPut(FeatureKey.entries[(tag ushr 3) - 1]) { mutableListOf() } += value
        }
        return fields
    }

    /**
     * Fails unless the key has exactly one value, then reads that value as UTF-8.
     */
    private fun Map<FeatureKey, List<Any>>.string(key: FeatureKey) = (getValue(key).single() as ByteArray).decodeToString()
}
