package io.adn.sdk.internal.ui.common.model

/**
 * A tap position in pixels, relative to the view or composable that received it.
 */
internal data class ClickPosition(val x: Int, val y: Int)
