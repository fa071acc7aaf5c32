package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * A native ad's markup, the bid's adm, in the OpenRTB Native 1.2 response layout.
 */
@Serializable
internal data class NativeAdResponseDto(
    val native: NativeAdDto,
)

/**
 * Every list defaults to empty and link to null, so markup missing them still decodes.
 */
@Serializable
internal data class NativeAdDto(
    val assets: List<NativeAssetDto> = emptyList(),
    val link: NativeLinkDto? = null,
    val imptrackers: List<String> = emptyList(),
    val eventtrackers: List<NativeEventTrackerDto> = emptyList(),
)

/**
 * Exactly one of title, img, video and data is expected per asset.
 */
@Serializable
internal data class NativeAssetDto(
    val id: Int,
    val title: NativeTitleDto? = null,
    val img: NativeImageDto? = null,
    val video: NativeVideoDto? = null,
    val data: NativeDataDto? = null,
)

/**
 * text is required: a title asset without it fails decoding of the whole ad.
 */
@Serializable
internal data class NativeTitleDto(val text: String)

/**
 * type: 1 icon, 3 main image; w and h in pixels.
 */
@Serializable
internal data class NativeImageDto(
    val type: Int? = null,
    val url: String,
    val w: Int? = null,
    val h: Int? = null,
)

/**
 * vasttag is VAST XML or a URL to fetch it from.
 */
@Serializable
internal data class NativeVideoDto(
    val vasttag: String,
    val w: Int? = null,
    val h: Int? = null,
)

/**
 * value is required: a data asset without it fails decoding of the whole ad.
 */
@Serializable
internal data class NativeDataDto(
    val type: Int? = null,
    val value: String,
)

/**
 * Click destination and the URLs to notify on a click, per OpenRTB Native.
 */
@Serializable
internal data class NativeLinkDto(
    val url: String? = null,
    val clicktrackers: List<String> = emptyList(),
)

/**
 * event 555 with method 2 is an Open Measurement verification script.
 */
@Serializable
internal data class NativeEventTrackerDto(
    val event: Int,
    val method: Int,
    val url: String? = null,
    val ext: NativeEventTrackerExtDto? = null,
)

@Serializable
internal data class NativeEventTrackerExtDto(
    val vendorKey: String? = null,
    val verificationParameters: String? = null,
)
