package io.adn.sdk.internal.data.api.remote

import java.io.IOException

/**
 * A remote call that failed: a non-2xx reply ([code] set) or an I/O failure ([cause] set).
 */
internal class HttpRequestException(
    message: String,
    val code: Int? = null,
    cause: Throwable? = null,
) : IOException(message, cause)
