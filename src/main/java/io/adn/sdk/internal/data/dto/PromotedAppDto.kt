/*
 * Serializable promoted-app details (icon, name, description, call-to-action and close-button
 * texts), each of which may be null.
 */
package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

@Serializable
internal data class PromotedAppDto(
    val icon: String?,
    val name: String?,
    val description: String?,
    val ctaText: String?,
    val closeButtonText: String?,
)
