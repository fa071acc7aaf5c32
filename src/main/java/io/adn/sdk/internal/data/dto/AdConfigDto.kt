/*
 * Serializable ad configuration holding a nullable ecdm string and a nullable list of
 * CreativeConfigDto entries.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class AdConfigDto(
    val ecdm: String?,
    val s: List<CreativeConfigDto>?,
)
