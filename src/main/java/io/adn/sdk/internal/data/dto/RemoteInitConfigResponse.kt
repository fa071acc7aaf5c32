/*
 * Serializable data holder with required de and sid values and an optional eid that defaults to
 * null.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RemoteInitConfigResponse(
    val de: Boolean,
    val sid: Int,
    val eid: String? = null
)
