/*
 * STAND-IN: the ad server stand-in. It replaces the SDK's ad server and its other fixed hosts
 * (bids, VAST and native markup, media files, the measurement script, init config, diagnostics,
 * attribution, tracking pings) for the tests and the example, which point the SDK at it with the
 * `adn.sdk.endpoint` JVM system property. Built on the JDK's com.sun.net.httpserver.
 *
 * It answers nothing of its own: a request for <path> gets the file <folder>/<path> the run put
 * there (any method), else 404 for a GET and 204 (empty) for a POST. Every request is recorded.
 */
package io.adn.sdk.stubs.adserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AdServerStub private constructor(private val folder: File) {

    /** One request as the stand-in received it; header names are lower case. */
    data class RecordedRequest(
        val method: String,
        val path: String,
        val query: String?,
        val headers: Map<String, List<String>>,
        val body: String,
    )

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { runnable ->
        Thread(runnable, "ad-server-stub").apply { isDaemon = true }
    }
    private val lock = Object()
    private val recorded = mutableListOf<RecordedRequest>()

    /** `http://127.0.0.1:<port>`, the value for `adn.sdk.endpoint` and for ad content URLs. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** A snapshot of every request received so far, in arrival order. */
    val requests: List<RecordedRequest> get() = synchronized(lock) { recorded.toList() }

    private fun handle(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val request = RecordedRequest(
            method = exchange.requestMethod,
            path = uri.path,
            query = uri.rawQuery,
            headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.toList() },
            body = exchange.requestBody.readBytes().toString(Charsets.UTF_8),
        )
        synchronized(lock) {
            recorded += request
            lock.notifyAll()
        }
        val file = File(folder, uri.path.removePrefix("/"))
        try {
            if (file.isFile) {
                val bytes = file.readBytes()
                exchange.responseHeaders.add("Content-Type", contentType(file.extension))
                exchange.sendResponseHeaders(200, bytes.size.toLong())
                exchange.responseBody.write(bytes)
            } else {
                exchange.sendResponseHeaders(if (request.method == "POST") 204 else 404, -1)
            }
        } finally {
            exchange.close()
        }
    }

    /**
     * Waits up to [timeoutMs] for a request to [path] (that also passes [match]), counting those
     * already received; null if none came.
     */
    fun awaitRequest(
        path: String,
        timeoutMs: Long = 5_000,
        match: (RecordedRequest) -> Boolean = { true },
    ): RecordedRequest? {
        val deadline = System.currentTimeMillis() + timeoutMs
        synchronized(lock) {
            while (true) {
                recorded.firstOrNull { it.path == path && match(it) }?.let { return it }
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) return null
                lock.wait(left)
            }
        }
    }

    /** Points the SDK's fixed hosts at this server (sets `adn.sdk.endpoint`). */
    fun useAsSdkEndpoint() {
        System.setProperty(ENDPOINT_PROPERTY, baseUrl)
    }

    /** Stops the server; clears `adn.sdk.endpoint` if it points here. */
    fun stop() {
        if (System.getProperty(ENDPOINT_PROPERTY) == baseUrl) System.clearProperty(ENDPOINT_PROPERTY)
        server.stop(0)
        executor.shutdownNow()
    }

    companion object {
        const val ENDPOINT_PROPERTY = "adn.sdk.endpoint"

        /** Starts a stand-in on a free loopback port serving the files under [folder]. */
        fun start(folder: File): AdServerStub = AdServerStub(folder).apply {
            server.createContext("/") { handle(it) }
            server.executor = executor
            server.start()
        }

        private fun contentType(extension: String): String = when (extension.lowercase()) {
            "json" -> "application/json"
            "xml" -> "text/xml"
            "html", "htm" -> "text/html"
            "js" -> "application/javascript"
            "txt" -> "text/plain"
            "mp4" -> "video/mp4"
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "gif" -> "image/gif"
            "webp" -> "image/webp"
            else -> "application/octet-stream"
        }
    }
}
