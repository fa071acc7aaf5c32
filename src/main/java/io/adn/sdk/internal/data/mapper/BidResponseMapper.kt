/*
 * Converts a bid response DTO and its placement into the domain BidResponse, filling every missing
 * or unrecognized field with a fixed or placement-based default. Each creative screen in the ad
 * config is mapped by its index, which also picks the close-delay and loading-strategy defaults.
 * The payload encodes most options as short numeric strings, and small lookup functions turn these
 * into enums, sizes or booleans. Those lookups return null for any code they do not know, and each
 * caller then supplies its own fallback with the elvis operator. Colors are parsed from strings,
 * and a failed parse becomes null in the same way.
 */
package io.adn.sdk.internal.data.mapper

import android.graphics.Color
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.CreativeConfigDto
import io.adn.sdk.internal.data.dto.PromotedAppDto
import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdConfig
import io.adn.sdk.internal.domain.model.ad.AdCreativeConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.LayoutPosition
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * The placement is both stored on the result and used to pick close-delay defaults, and the
 * promoted app DTO feeds both the CTA text and the promoted app model.
 */
internal fun mapToBidResponse(placement: AdnAdPlacement, dto: BidResponseDto): BidResponse {
    return BidResponse(
        placement = placement,
        adm = dto.adm,
        adConfig = mapAdConfig(placement, dto.adc, dto.promotedApp),
        promotedApp = mapPromotedApp(dto.promotedApp),
        orientation = mapOrientation(dto.sor),
        bidExtra = mapBidExtra(dto)
    )
}

private fun mapBidExtra(dto: BidResponseDto) = BidExtra(
    id = dto.id,
    bid = dto.bi,
    price = dto.price,
    creativeId = dto.crid,
    campaignId = dto.cid
)

private fun mapAdConfig(
    placement: AdnAdPlacement,
    adConfig: AdConfigDto?,
    promotedApp: PromotedAppDto?
): AdConfig {
    // A null adc or a null s list yields an empty screen list; otherwise the index of each screen,
    // such as 2 for the third, is passed on to the default lookups.
    val screens = adConfig?.s.orEmpty().mapIndexed { index, configDto ->
        val closeDelay = LayoutConfigDefaults.closeDelay(placement, index)
        AdCreativeConfig(
            index = index,
            enableClick = mapBoolean(configDto.ac) ?: true,
            closeConfig = mapCloseConfig(configDto, closeDelay),
            muteConfig = mapMuteConfig(configDto),
            privacyConfig = mapPrivacyConfig(configDto),
            ctaConfig = mapCtaConfig(configDto, promotedApp?.ctaText),
            progressConfig = mapMediaProgressConfig(configDto),
            storeConfig = mapAdStoreConfig(configDto),
            redirectionStrategy = mapRedirectionStrategy(configDto.rs)
                ?: LayoutConfigDefaults.REDIRECTION_STRATEGY,
            loadingStrategy = mapLoadingStrategy(index, configDto.als)
                ?: LayoutConfigDefaults.loadingStrategy(index),
            isCloseEnabledForLandingPage = mapBoolean(configDto.lce) ?: false
        )
    }
    return AdConfig(
        creativesConfig = screens,
        endCardDisplayMode = mapDisplayMode(adConfig?.ecdm) ?: LayoutConfigDefaults.END_CARD_DISPLAY_MODE
    )
}

private fun mapCloseConfig(
    config: CreativeConfigDto,
    defaultDelay: Int
) = AdCloseConfig(
    type = mapCloseType(config.cbt) ?: LayoutConfigDefaults.CLOSE_TYPE,
    delay = config.cbde?.toIntOrNull() ?: defaultDelay,
    clickableRatio = config.cbcr?.toFloatOrNull() ?: 1f,
    position = mapPosition(config.cbp) ?: LayoutConfigDefaults.CLOSE_POSITION,
    size = mapSize(config.cbs) ?: 26,
    color = mapColor(config.cbc) ?: Color.BLACK
)

private fun mapMuteConfig(config: CreativeConfigDto) = AdMuteConfig(
    enabled = true,
    position = mapPosition(config.mbp) ?: LayoutConfigDefaults.MUTE_POSITION,
    size = mapSize(config.mbs) ?: 26,
    color = mapColor(config.mbc) ?: Color.BLACK
)

private fun mapPrivacyConfig(config: CreativeConfigDto) = AdPrivacyConfig(
    enabled = true,
    position = mapPosition(config.prbp) ?: LayoutConfigDefaults.PRIVACY_POSITION,
    size = mapSize(config.prbs) ?: 22,
    color = mapColor(config.prbc) ?: Color.BLACK
)

private fun mapCtaConfig(
    config: CreativeConfigDto,
    ctaText: String?
) = AdCtaConfig(
    enabled = mapBoolean(config.ctabe) ?: false,
    position = mapPosition(config.ctabp) ?: LayoutConfigDefaults.CTA_POSITION,
    size = mapSize(config.ctabs) ?: 22,
    text = ctaText.orEmpty().ifEmpty { "Install" },
    color = mapColor(config.ctabc) ?: 0xff4285f4.toInt(),
    textColor = mapColor(config.ctatc) ?: Color.WHITE
)

private fun mapMediaProgressConfig(config: CreativeConfigDto) = AdProgressConfig(
    enabled = mapBoolean(config.pbe) ?: true,
    position = mapProgressBarPosition(config.pbp) ?: LayoutConfigDefaults.PROGRESS_BAR_POSITION,
    color = mapColor(config.pbc) ?: 0xffff0000.toInt()
)

private fun mapAdStoreConfig(config: CreativeConfigDto): AdStoreConfig {
    // A missing or non-numeric value becomes -1.0, which marks the store view as hidden; any value
    // of 0 or more shows it, e.g. "1.5" gives storeDelay 1.5 and show true.
    val storeDelay = config.skbdd?.toDoubleOrNull() ?: -1.0
    return AdStoreConfig(
        delay = storeDelay,
        dismissable = mapBoolean(config.skbs) ?: true,
        enabled = storeDelay >= 0
    )
}

private fun mapPromotedApp(info: PromotedAppDto?): AdPromotedApp? {
    // Null is returned only when name and icon are both missing; either one on its own is enough,
    // and the other stays null.
    if (info == null || (info.name == null && info.icon == null)) {
        return null
    }

    // A null, empty or whitespace-only description is replaced by "Sponsored".
    val description = info.description?.takeUnless { it.isBlank() } ?: "Sponsored"
    return AdPromotedApp(
        iconUrl = info.icon,
        name = info.name,
        description = description,
        closeButtonText = info.closeButtonText
    )
}

private fun mapOrientation(key: String?): AdOrientation? = when (key) {
    "0" -> AdOrientation.Portrait
    "1" -> AdOrientation.Landscape
    else -> null
}

/**
 * Close, mute, privacy and CTA sizes share this table, but their fallbacks for an unknown code
 * differ: 26 for close and mute, 22 for privacy and CTA.
 */
private fun mapSize(key: String?): Int? = when (key) {
    "0" -> 22
    "1" -> 26
    "2" -> 29
    else -> null
}

private fun mapRedirectionStrategy(key: String?): RedirectionStrategy? = when (key) {
    "0" -> RedirectionStrategy.KeepAll
    "1" -> RedirectionStrategy.OnlyClick
    "2" -> RedirectionStrategy.DisableAll
    else -> null
}

private fun mapLoadingStrategy(index: Int, key: String?): LoadingStrategy? {
    if (index != 0) {
        return LoadingStrategy.DownloadOnly
    }
    return when (key) {
        "0" -> LoadingStrategy.DownloadAndPreload
        "1" -> LoadingStrategy.DownloadOnly
        else -> null
    }
}

private fun mapDisplayMode(key: String?): DisplayMode? = when (key) {
    "0" -> DisplayMode.Overlay
    "1" -> DisplayMode.Push
    "2" -> DisplayMode.BlurOverlay
    else -> null
}

private fun mapCloseType(key: String?): CloseButtonType? = when (key) {
    "0" -> CloseButtonType.ProgressbarWithClose
    "1" -> CloseButtonType.CountdownWithClose
    "2" -> CloseButtonType.SimpleCross
    "3" -> CloseButtonType.GoToStore
    else -> null
}

private fun mapPosition(key: String?): LayoutPosition? = when (key) {
    "0" -> LayoutPosition.TopLeft
    "1" -> LayoutPosition.TopRight
    "2" -> LayoutPosition.BottomLeft
    "3" -> LayoutPosition.BottomRight
    else -> null
}

/**
 * The progress bar has only two positions, so codes "2" and "3" return null here and the caller's
 * default is used.
 */
private fun mapProgressBarPosition(key: String?): LayoutPosition? = when (key) {
    "0" -> LayoutPosition.TopLeft
    "1" -> LayoutPosition.BottomLeft
    else -> null
}

/**
 * Only the strings "1" and "0" are recognized; "true", "false" or null give null, so the caller's
 * default applies.
 */
private fun mapBoolean(intValue: String?): Boolean? = when (intValue) {
    "1" -> true
    "0" -> false
    else -> null
}

/**
 * Color.parseColor throws IllegalArgumentException on an unknown color string such as "#zz";
 * runCatching turns that into null, and a null input stays null without parsing.
 */
private fun mapColor(hexColor: String?): Int? = runCatching {
    hexColor?.let(Color::parseColor)
}.getOrNull()
