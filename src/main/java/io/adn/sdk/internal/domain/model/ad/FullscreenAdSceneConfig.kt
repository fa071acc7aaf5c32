/*
 * Describes how a fullscreen ad scene is set up, as one of four immutable data-class variants
 * sharing six common settings. Because the interface is sealed, a `when` over it can be exhaustive
 * without an else branch.
 */
package io.adn.sdk.internal.domain.model.ad

/**
 * Settings that every variant must supply, so callers can read them without knowing the concrete
 * type.
 */
sealed interface FullscreenAdSceneConfig {
    val closeConfig: AdCloseConfig
    val privacyConfig: AdPrivacyConfig
    val storeConfig: AdStoreConfig
    val ctaConfig: AdCtaConfig
    val redirectionStrategy: RedirectionStrategy
    val displayMode: DisplayMode

    /**
     * Video adds mute, progress and auto-close settings on top of the shared ones.
     */
    data class Video(
        override val closeConfig: AdCloseConfig,
        override val privacyConfig: AdPrivacyConfig,
        override val storeConfig: AdStoreConfig,
        override val ctaConfig: AdCtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val displayMode: DisplayMode,
        val muteConfig: AdMuteConfig,
        val autoCloseEnabled: Boolean,
        val progressConfig: AdProgressConfig,
    ) : FullscreenAdSceneConfig

    /**
     * Image adds nothing, but its constructor puts displayMode before redirectionStrategy, so
     * positional calls differ from Video.
     */
    data class Image(
        override val closeConfig: AdCloseConfig,
        override val privacyConfig: AdPrivacyConfig,
        override val storeConfig: AdStoreConfig,
        override val ctaConfig: AdCtaConfig,
        override val displayMode: DisplayMode,
        override val redirectionStrategy: RedirectionStrategy,
    ) : FullscreenAdSceneConfig

    /**
     * Html adds a loading strategy and a flag for a loading card.
     */
    data class Html(
        override val closeConfig: AdCloseConfig,
        override val privacyConfig: AdPrivacyConfig,
        override val storeConfig: AdStoreConfig,
        override val ctaConfig: AdCtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val displayMode: DisplayMode,
        val loadingStrategy: LoadingStrategy,
        val loadingCardEnabled: Boolean,
    ) : FullscreenAdSceneConfig

    /**
     * Constructor order differs from the other variants, so named arguments avoid swapped
     * settings.
     */
    data class PromotedAppCard(
        override val closeConfig: AdCloseConfig,
        override val ctaConfig: AdCtaConfig,
        override val redirectionStrategy: RedirectionStrategy,
        override val privacyConfig: AdPrivacyConfig,
        override val displayMode: DisplayMode,
        override val storeConfig: AdStoreConfig,
    ) : FullscreenAdSceneConfig
}
