package io.adn.sdk.internal.domain.model.ad

/**
 * Whether a screen's content is loaded into its view ahead of display, or only downloaded.
 */
enum class LoadingStrategy {
    /**
     * The fallback creative config picks one per index through LayoutConfigDefaults.
     */
    DownloadAndPreload,
    DownloadOnly,
}
