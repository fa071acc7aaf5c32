package io.adn.sdk.internal.domain.model.ad

/**
 * What happened on one scene up to its close; durations are in milliseconds. The scene-close
 * trackers carry these values through their macros.
 */
internal data class SceneCloseMetrics(
    val sceneId: String,
    val creativeType: String?,
    val closeDelayMs: Int,
    val visibleDurationMs: Long,
    val backgroundDurationMs: Long,
    val isAutoClose: Boolean,
    val isSkipped: Boolean,
    val clickedElements: List<String>,
    val touchCount: Int,
    val swipeCount: Int,
)
