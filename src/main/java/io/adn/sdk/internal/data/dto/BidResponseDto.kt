package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * The bid server's reply: the ad markup [adm] (VAST XML or its URL), the layout config [adc], the
 * promoted app, the screen orientation [sor] ("0" portrait, "1" landscape), and the bid's ids and
 * price ([id] bid id, [bi] bidder/impression id, [crid] creative id, [cid] campaign id).
 */
@Serializable
internal data class BidResponseDto(
    val adm: String,
    val adc: AdConfigDto? = null,
    val promotedApp: PromotedAppDto? = null,
    val sor: String? = null,
    val id: String? = null,
    val bi: String? = null,
    val price: Double? = null,
    val crid: String? = null,
    val cid: String? = null,
)
