/*
 * Declares a next-session config refresh that can throw HttpRequestException.
 */
package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.data.api.remote.HttpRequestException

internal interface RemoteInitConfigRepository {
    @Throws(HttpRequestException::class)
    suspend fun refreshConfigForNextSession()
}
