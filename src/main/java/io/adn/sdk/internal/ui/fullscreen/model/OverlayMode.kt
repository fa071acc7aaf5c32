/*
 * Overlay styles: none, transparent or blurred.
 */
package io.adn.sdk.internal.ui.fullscreen.model

internal enum class OverlayMode {
    None,
    Transparent,
    Blurred
}
