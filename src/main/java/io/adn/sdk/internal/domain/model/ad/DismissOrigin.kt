package io.adn.sdk.internal.domain.model.ad

/**
 * User: the last scene was closed; System: the activity went away without that close.
 */
internal enum class DismissOrigin {
    /**
     * FullscreenAdHandler reports onAdDismissed the same way for either origin.
     */
    System,
    User,
}
