package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.data.dto.NativeAdResponseDto

/**
 * Parses a native ad's markup; throws when it is not a native response.
 */
internal fun AdJsonParser.parseNativeAd(raw: String): NativeAdDto =
    json.decodeFromString<NativeAdResponseDto>(raw).native
