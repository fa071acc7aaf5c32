package io.adn.sdk.internal.domain.model.ad

/**
 * Which interactions may open the ad's link: all, only explicit clicks, or none.
 */
enum class RedirectionStrategy {
    /**
     * LayoutConfigDefaults supplies the value used by fallback creative configs.
     */
    KeepAll,
    OnlyClick,
    DisableAll,
}
