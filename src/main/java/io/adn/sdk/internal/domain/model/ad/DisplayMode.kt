package io.adn.sdk.internal.domain.model.ad

/**
 * How an end card appears over the previous scene.
 */
enum class DisplayMode {
    Overlay,
    Push,
    BlurOverlay,
}
