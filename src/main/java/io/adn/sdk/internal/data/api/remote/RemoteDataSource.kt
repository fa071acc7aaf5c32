/*
 * Wraps the shared OkHttpClient in suspending calls that differ only in how the reply body is
 * used: read as a string, copied into a file, or ignored. Each public method builds a Request and
 * passes it to execute, which runs the blocking call on the IO dispatcher, closes the response,
 * and turns a non-2xx status or an IOException into HttpRequestException. fetchRemoteInitConfig
 * builds on post by adding JSON encoding of the request and decoding of the reply.
 */
package io.adn.sdk.internal.data.api.remote

import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.data.dto.RemoteInitConfigResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import java.io.File
import java.io.IOException

/**
 * All SDK traffic. Every call runs on [Dispatchers.IO] and throws [HttpRequestException] on a
 * non-2xx reply or an I/O failure.
 */
internal class RemoteDataSource(private val httpClient: OkHttpClient) {

    /**
     * Reply fields that the response class does not declare are skipped instead of failing the
     * decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * POSTs the request as JSON (the fields of its subtype) and decodes the reply.
     */
    suspend fun fetchRemoteInitConfig(
        baseUrl: String,
        request: RemoteInitConfigRequest,
    ): RemoteInitConfigResponse {
        // Each subtype is encoded with its own serializer, so the body holds only that subtype's
        // fields and no polymorphic type key.
        val body = when (request) {
            is RemoteInitConfigRequest.WithConsent ->
                json.encodeToString(RemoteInitConfigRequest.WithConsent.serializer(), request)
            is RemoteInitConfigRequest.WithoutConsent ->
                json.encodeToString(RemoteInitConfigRequest.WithoutConsent.serializer(), request)
        }
        return json.decodeFromString(RemoteInitConfigResponse.serializer(), post(baseUrl, body))
    }

    suspend fun get(url: String): String =
        execute(Request.Builder().url(url).build()) { it.string() }

    suspend fun post(url: String, jsonBody: String): String =
        execute(Request.Builder().url(url).post(jsonBody.toRequestBody(JSON_MEDIA_TYPE)).build()) {
            it.string()
        }

    /**
     * @return the number of bytes written to [destination]
     */
    suspend fun download(url: String, destination: File): Long =
        execute(Request.Builder().url(url).build()) { body ->
            destination.outputStream().use { body.byteStream().copyTo(it) }
        }

    /**
     * GET whose body is ignored, for tracking URLs.
     */
    suspend fun ping(url: String) {
        execute(Request.Builder().url(url).build()) { }
    }

    /**
     * The read lambda runs while the response is still open inside use, so it must consume the
     * body there; the body cannot be read after execute returns.
     */
    private suspend fun <T> execute(request: Request, read: (ResponseBody) -> T): T =
        withContext(Dispatchers.IO) {
            try {
                httpClient.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        throw HttpRequestException("HTTP ${response.code} for ${request.url}", response.code)
                    }
                    read(response.body!!)
                }
            } catch (e: HttpRequestException) {
                // HttpRequestException is itself an IOException, so it is caught and rethrown
                // first; otherwise the next catch would wrap it again and its code would no longer
                // be on the outer exception.
                throw e
            } catch (e: IOException) {
                throw HttpRequestException("Request to ${request.url} failed: ${e.message}", cause = e)
            }
        }
}

private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
