package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnClickElement

/**
 * Where a click landed, in pixels of the view that received it.
 */
internal data class ClickCoordinates(val x: Int, val y: Int)

/**
 * One click on a fullscreen scene, as the click trackers report it; coordinates and the time since
 * the scene was shown are null when unknown.
 */
internal data class ClickData(
    val assetId: String?,
    val assetType: String?,
    val isAutomatic: Boolean,
    val element: AdnClickElement,
    val coordinates: ClickCoordinates?,
    val isExternalRedirection: Boolean,
    val elapsedSinceShow: Long?,
)
