package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * A bid for [placement]; [adm] is the ad markup (VAST XML or a URL to it).
 */
internal data class BidResponse(
    val placement: AdnAdPlacement,
    val adm: String,
    val adConfig: AdConfig,
    val promotedApp: AdPromotedApp?,
    val orientation: AdOrientation?,
    val bidExtra: BidExtra,
)
