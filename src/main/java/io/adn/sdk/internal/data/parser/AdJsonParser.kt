/*
 * Decodes raw bid replies with the Json instance that is passed in; the parseNativeAd extension
 * uses the same instance.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.BidResponseDto
import kotlinx.serialization.json.Json

/**
 * Decodes the ad server's JSON replies.
 */
internal class AdJsonParser(val json: Json) {
    fun parseBidResponse(raw: String): BidResponseDto =
        json.decodeFromString(BidResponseDto.serializer(), raw)
}
