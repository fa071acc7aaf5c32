/*
 * Groups an icon URL and display text for a promoted app; any field may be null.
 */
package io.adn.sdk.internal.domain.model.ad

data class AdPromotedApp(
    val iconUrl: String?,
    val name: String?,
    val description: String?,
    val closeButtonText: String?
)
