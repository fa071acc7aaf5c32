/*
 * Implements the config refresh as a call that does nothing.
 */
package io.adn.sdk.internal.domain.repository

internal object NoOpRemoteInitConfigRepository : RemoteInitConfigRepository {
    override suspend fun refreshConfigForNextSession() = Unit
}
