package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.stubs.adserver.AdServerStub
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/** The `adn.sdk.endpoint` rule and the failures of the one HTTP layer. */
class HttpLayerTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val servers = mutableListOf<AdServerStub>()
    private val remote = RemoteDataSource(createHttpClient())

    @After
    fun tearDown() = servers.forEach { it.stop() }

    private fun start() = AdServerStub.start(folder.root).also { servers += it }

    @Test
    fun endpointRedirectsOnlySdkHostsKeepingPathAndQuery() = runBlocking<Unit> {
        File(folder.root, "v1/bid").mkdirs()
        File(folder.root, "v1/bid/interstitial").writeText("""{"bid":1}""")
        val endpoint = start().apply { useAsSdkEndpoint() }
        val other = start()

        assertEquals("""{"bid":1}""", remote.post("https://bid.sdk.example/v1/bid/interstitial?test=1", "{}"))
        remote.post("https://diagnostics.sdk.example/v1/events", "{}")
        val missing = assertThrows(HttpRequestException::class.java) {
            runBlocking { remote.get("https://framework.example/omid/android/1.5.2/omsdk-v1.js") }
        }
        assertEquals(404, missing.code)
        remote.get("${other.baseUrl}/v1/bid/interstitial")

        assertEquals(
            listOf(
                "POST /v1/bid/interstitial test=1 {}",
                "POST /v1/events null {}",
                "GET /omid/android/1.5.2/omsdk-v1.js null ",
            ),
            endpoint.requests.map { "${it.method} ${it.path} ${it.query} ${it.body}" },
        )
        assertEquals(listOf("/v1/bid/interstitial"), other.requests.map { it.path })

        // Unset, the SDK host is asked for itself (unknown here): an I/O failure, nothing redirected.
        System.clearProperty(ENDPOINT_PROPERTY)
        val unreachable = assertThrows(HttpRequestException::class.java) {
            runBlocking { remote.post("https://remote-config.sdk.example/v1/init", "{}") }
        }
        assertEquals(null, unreachable.code)
        assertEquals(3, endpoint.requests.size)
    }
}
