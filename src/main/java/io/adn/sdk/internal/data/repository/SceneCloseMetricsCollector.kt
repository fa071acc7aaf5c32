/*
 * Gathers one scene's metrics through event calls and turns them into a SceneCloseMetrics snapshot
 * in buildMetrics. The expected order is onSceneShow, then any clicks, interactions and background
 * and foreground pairs, then onSceneClose, then buildMetrics. All times come from the injectable
 * clock.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.ui.fullscreen.viewmodel.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

/**
 * Collects what happens on one scene between its show and its close, for the scene-close
 * trackers. Time in the background is left out of the visible duration.
 */
internal class SceneCloseMetricsCollector(
    private val sceneId: String,
    private val creativeType: String?,
    private val closeDelayMs: Int,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private var showTime: Long? = null
    private var closeTime: Long? = null
    /**
     * Set only while the app is in the background during a scene that has been shown and not yet
     * closed.
     */
    private var backgroundStart: Long? = null
    private var backgroundDurationMs = 0L
    private var isAutoClose = false
    private var isSkipped = false
    private val clickedElements = mutableListOf<String>()
    private var touchCount = 0
    private var swipeCount = 0

    fun onSceneShow() {
        showTime = clock()
    }

    fun onClickThrough(element: AdnClickElement) {
        clickedElements += element.key
    }

    fun onUserInteraction(type: UserInteractionType) {
        when (type) {
            UserInteractionType.Touch -> touchCount++
            is UserInteractionType.Swipe -> swipeCount++
        }
    }

    fun onSceneClose(autoClose: Boolean) {
        // Closing first ends any open background span, so a scene closed while the app is in the
        // background keeps that time.
        onAppForeground()
        isAutoClose = autoClose
        closeTime = clock()
    }

    fun onSceneSkipped() {
        isSkipped = true
    }

    /**
     * Only a shown scene counts background time.
     */
    fun onAppBackground() {
        // A repeated background call with no foreground in between keeps the first start time, so
        // the span is not shortened.
        if (showTime != null && closeTime == null && backgroundStart == null) backgroundStart = clock()
    }

    fun onAppForeground() {
        // A foreground call with no open background span adds nothing.
        backgroundStart?.let { backgroundDurationMs += clock() - it }
        backgroundStart = null
    }

    fun buildMetrics(): SceneCloseMetrics {
        // For example, shown at 1000, in the background from 3000 to 5000 and closed at 9000 gives
        // 9000 - 1000 - 2000 = 6000 ms. Before close the current clock is used, and a scene that
        // was never shown reports 0.
        val visibleDurationMs = showTime?.let { (closeTime ?: clock()) - it - backgroundDurationMs } ?: 0L
        return SceneCloseMetrics(
            sceneId = sceneId,
            creativeType = creativeType,
            closeDelayMs = closeDelayMs,
            visibleDurationMs = visibleDurationMs.coerceAtLeast(0L),
            backgroundDurationMs = backgroundDurationMs,
            isAutoClose = isAutoClose,
            isSkipped = isSkipped,
            clickedElements = clickedElements.toList(),
            touchCount = touchCount,
            swipeCount = swipeCount,
        )
    }
}
