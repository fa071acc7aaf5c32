package io.adn.sdk.internal.domain.model.ad

/**
 * Layout and behaviour settings of one screen (creative) of a fullscreen ad.
 */
data class AdCreativeConfig(
    val index: Int,
    val automaticImpression: Boolean = true,
    val enableClick: Boolean = true,
    val closeConfig: AdCloseConfig,
    val muteConfig: AdMuteConfig,
    val privacyConfig: AdPrivacyConfig,
    val ctaConfig: AdCtaConfig,
    val progressConfig: AdProgressConfig,
    val storeConfig: AdStoreConfig,
    val redirectionStrategy: RedirectionStrategy,
    val loadingStrategy: LoadingStrategy,
    val offsetBannerAd: Boolean = false,
    val isCloseEnabledForLandingPage: Boolean = false,
    val autoCloseEnabled: Boolean = false,
    val loadingCardEnabled: Boolean = true,
)
