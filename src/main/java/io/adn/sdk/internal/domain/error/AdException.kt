package io.adn.sdk.internal.domain.error

import java.io.IOException

/**
 * An [AdError] with an optional message; without one the error's name is the message.
 */
internal class AdException(
    val error: AdError,
    message: String? = null,
) : Exception(message ?: error.name)

/**
 * An [AdException] stays itself; an I/O failure becomes [AdError.NetworkError], anything else
 * [AdError.UnknownError], keeping the original message.
 */
internal fun Throwable.toAdException(): AdException = when (this) {
    is AdException -> this
    is IOException -> AdException(AdError.NetworkError, message)
    else -> AdException(AdError.UnknownError, message)
}
