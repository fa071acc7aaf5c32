package io.adn.sdk.internal.ui.fullscreen.mapper

import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics

/**
 * Macro keys as they appear in the scene-close tracker URLs, each mapped to its value as text.
 */
internal fun buildSceneCloseMacros(metrics: SceneCloseMetrics): Map<String, String> =
    mapOf(
        "[SCENE_ID]" to metrics.sceneId,
        "[CREATIVE_TYPE]" to metrics.creativeType.orEmpty(),
        "[CLOSE_DELAY]" to metrics.closeDelayMs.toString(),
        "[VISIBLE_DURATION]" to metrics.visibleDurationMs.toString(),
        "[BACKGROUND_DURATION]" to metrics.backgroundDurationMs.toString(),
        "[AUTO_CLOSE]" to metrics.isAutoClose.toString(),
        "[SKIPPED]" to metrics.isSkipped.toString(),
        "[CLICKED_ELEMENTS]" to metrics.clickedElements.joinToString(","),
        "[TOUCH_COUNT]" to metrics.touchCount.toString(),
        "[SWIPE_COUNT]" to metrics.swipeCount.toString(),
    )
