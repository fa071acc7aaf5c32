/*
 * Holds a fullscreen ad's placement, scenes, impression and scene-close tracker URLs and bid extra
 * data; orientation defaults to null.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.publisher.AdnAdPlacement

internal data class FullscreenAdEntity(
    val placement: AdnAdPlacement,
    val scenes: List<FullscreenAdScene>,
    val impressionTrackers: List<String>,
    val sceneCloseTrackers: List<String>,
    val extra: BidExtra,
    val orientation: AdOrientation? = null,
)
