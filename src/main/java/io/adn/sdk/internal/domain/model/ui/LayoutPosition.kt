package io.adn.sdk.internal.domain.model.ui

/**
 * The screen corner an overlay button is drawn in.
 */
enum class LayoutPosition {
    /**
     * Corners only; there is no centered or edge position.
     */
    TopLeft,
    TopRight,
    BottomLeft,
    BottomRight,
}
