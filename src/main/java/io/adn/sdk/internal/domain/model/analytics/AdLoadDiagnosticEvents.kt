package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The bid request of an ad load.
 */
internal class BidRequest(placement: AdnAdPlacement) : DiagnosticEventBuilder("bid_request") {
    init {
        properties["placement"] = placement.name.lowercase()
    }
}

/**
 * The VAST, scene and asset loading of a fullscreen ad, for the bid it loads.
 */
internal class FullscreenAdLoad(bidResponse: BidResponse) : DiagnosticEventBuilder("fullscreen_ad_load") {
    override val bidId: String? = bidResponse.bidExtra.id
    override val campaignId: String? = bidResponse.bidExtra.campaignId
}
