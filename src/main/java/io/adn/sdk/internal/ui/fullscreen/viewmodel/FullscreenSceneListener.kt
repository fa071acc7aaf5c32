/*
 * Callbacks through which each scene reports its display, clicks, errors and closing upward; every
 * call but the privacy one names its scene, so the listener can tell scenes apart.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene

/**
 * What a scene view model tells the ad-level view model.
 */
internal interface FullscreenSceneListener {
    fun onSceneDisplayed(scene: FullscreenAdScene)

    fun onPrivacyPolicyClicked()

    fun onSceneClicked(scene: FullscreenAdScene, clickData: ClickData)

    fun onSceneError(scene: FullscreenAdScene, exception: AdException)

    fun onSceneClose(scene: FullscreenAdScene)
}
