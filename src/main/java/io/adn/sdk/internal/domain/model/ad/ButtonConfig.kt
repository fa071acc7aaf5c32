package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * Where an overlay button sits, its size in dp and its ARGB color.
 */
interface ButtonConfig {
    /**
     * Implemented by the call-to-action, mute and privacy button configs.
     */
    val position: LayoutPosition
    val size: Int
    val color: Int
}
