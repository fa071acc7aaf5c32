/*
 * Loads an HTML ad scene and forwards every other scene call to the delegate. loadScene shows the
 * loading card, asks the use case to prepare the asset, and logs and reports AssetDownloadError if
 * preparation fails. For an Html asset, it keeps the asset's controller, loads the file or inline
 * content unless the asset is preloaded, and then either notifies the delegate and prepares
 * display or reports AssetPreloadError. After that it hides the card. destroy releases the
 * controller before the delegate.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import io.adn.sdk.publisher.AdnClickElement
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenHtmlSceneViewModel(
    private val htmlScene: FullscreenAdScene.Html,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val delegate: FullscreenSceneViewModel,
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Html>
) : FullscreenSceneViewModel by delegate {
    val uiState: StateFlow<FullscreenAdSceneUiState.Html> = sceneUiState.asStateFlow()

    /**
     * Stays null until an Html asset has been prepared, so destroy skips it if preparation failed.
     */
    private var mraidController: MraidController? = null

    override suspend fun loadScene(activity: Activity) {
        updateLoadingCardVisibility(isVisible = true)
        val assetResult = prepareAssetsUseCase.loadSceneAsset(activity, htmlScene)
        assetResult
            .onFailure { error ->
                Logger.e("FullscreenHtmlSceneViewModel", error)
                onError(AdException(AdError.AssetDownloadError))
            }
            .onSuccess { preparedAsset ->
                if (preparedAsset is SceneAsset.Html) {
                    loadSceneAsset(activity, preparedAsset)
                }
            }
    }

    private suspend fun loadSceneAsset(
        activity: Activity,
        asset: SceneAsset.Html
    ) {
        val controller = asset.controller
        mraidController = controller
        // A preloaded asset counts as loaded successfully, so it still reaches notifyAssetLoaded
        // and prepareForDisplay.
        val loadResult = if (asset.isPreloaded) {
            Result.success(Unit)
        } else {
            when (asset) {
                is SceneAsset.Html.FileBased -> {
                    controller.loadFile(
                        activity,
                        asset.resource.filePath
                    )
                }
                is SceneAsset.Html.ContentBased -> {
                    controller.loadContent(activity, asset.content)
                }
            }
        }
        loadResult
            .onSuccess {
                // The delegate hears about the asset before the controller prepares for display.
                delegate.notifyAssetLoaded(asset)
                controller.prepareForDisplay()
            }
            .onFailure {
                onError(AdException(AdError.AssetPreloadError))
            }
        // Runs after both success and failure of the load step.
        updateLoadingCardVisibility(isVisible = false)
    }

    private suspend fun updateLoadingCardVisibility(isVisible: Boolean) {
        // With the card disabled, neither showing nor hiding changes the UI state, and no delay
        // happens.
        if (!htmlScene.config.loadingCardEnabled) return
        if (!isVisible) {
            // Hiding waits 600 ms before updating the state, while showing updates at once.
            delay(600L)
        }
        sceneUiState.update { current ->
            current.copy(showLoadingCard = isVisible)
        }
    }

    /**
     * The controller is destroyed first, then the shared delegate.
     */
    override fun destroy() {
        mraidController?.destroy()
        delegate.destroy()
    }
}
