package io.adn.sdk.internal.data.api.remote

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * JVM system property naming the address (for example `http://127.0.0.1:8089`) that takes the
 * requests meant for the SDK's own fixed hosts. Unset, requests go where their URL says.
 */
internal const val ENDPOINT_PROPERTY = "adn.sdk.endpoint"

/**
 * The single HTTP client of the SDK; all remote calls go through it.
 */
internal fun createHttpClient(): OkHttpClient =
    OkHttpClient.Builder()
        .addInterceptor(EndpointInterceptor)
        .build()

/**
 * Sends a request for one of the SDK's fixed hosts (`*.sdk.example`, `framework.example`) to the
 * address in [ENDPOINT_PROPERTY], keeping path and query. The property is read per request, so a
 * change applies to the next call.
 */
internal object EndpointInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Read per request; an unset or unparsable property leaves the request unchanged.
        val endpoint = System.getProperty(ENDPOINT_PROPERTY)?.toHttpUrlOrNull()
        val host = request.url.host
        // Only the SDK's own hosts are redirected; any other host passes through as given.
        if (endpoint == null || !(host.endsWith(".sdk.example") || host == "framework.example")) {
            return chain.proceed(request)
        }
        val url = request.url.newBuilder()
            .scheme(endpoint.scheme)
            .host(endpoint.host)
            .port(endpoint.port)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
