/*
 * Declares the calls a fullscreen scene handles: suspending loading, show, display and close
 * lifecycle, clicks, errors, app foreground and background, and read-only state such as click
 * status and close metrics. The Html variant overrides only loadScene and destroy, and calls
 * notifyAssetLoaded and onError from its loading path.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.publisher.AdnClickElement

/**
 * Shared contract for fullscreen scene view models; the Html, Image and Video variants implement
 * it by delegating to a common instance.
 */
internal interface FullscreenSceneViewModel: Destroyable {
    fun setListener(listener: FullscreenSceneListener)

    fun renderingState(): RenderingState

    val isAdClicked: Boolean

    /**
     * Suspending, so it must be called from a coroutine; the Html variant waits inside it for
     * asset preparation and loading.
     */
    suspend fun loadScene(activity: Activity)

    fun notifyAssetLoaded(asset: SceneAsset)

    /**
     * With the defaults, a bare call counts as user-initiated and has no click position.
     */
    fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition? = null,
        isUserInitiated: Boolean = true
    )

    fun onAppForeground()

    fun onAppBackground()

    fun onShow()

    fun onClose(autoClose: Boolean)

    /**
     * The Html variant reports asset download and preload failures through this overload.
     */
    fun onError(error: AdException)

    fun onError(error: String)

    fun onPeerSceneClicked()

    fun onPrivacyPolicyClicked()

    fun onSceneSkipped()

    fun onDisplayed()

    fun updateBufferingPosition(positionSec: Double)

    fun trackUserInteraction(type: UserInteractionType)

    val sceneCloseMetrics: SceneCloseMetrics

    val scene: FullscreenAdScene
}
