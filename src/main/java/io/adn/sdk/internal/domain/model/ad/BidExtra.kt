package io.adn.sdk.internal.domain.model.ad

/**
 * Identifiers and price of the winning bid, reported with the ad.
 */
internal data class BidExtra(
    val id: String?,
    val bid: String?,
    val price: Double?,
    val creativeId: String?,
    val campaignId: String?,
)
