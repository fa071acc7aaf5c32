/*
 * Holds remote init settings, with defaults for any omitted argument.
 */
package io.adn.sdk.internal.domain.model.config

internal data class RemoteInitConfig(
    val diagnosticEnabled: Boolean = true,
    val sessionInactivityDurationSeconds: Int = 300,
    val extraInitDebug: String? = null,
)
