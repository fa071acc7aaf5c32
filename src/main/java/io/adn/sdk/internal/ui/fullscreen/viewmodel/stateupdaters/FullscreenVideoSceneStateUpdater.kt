/*
 * Turns scene events into new values of the video fullscreen scene's UI state, held in a
 * MutableStateFlow supplied by the caller. Writes go through update, which applies a modified copy
 * atomically and retries if the value changed meanwhile. The video source is written to one of two
 * fields depending on whether the file is local or streamed.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenVideoSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Video>
) : FullscreenSceneStateUpdater {

    /**
     * A local resource sets filePath and a streaming one sets videoUrl, and the other field is
     * left as it was. For example, a streaming asset after a local one keeps the old filePath.
     * Non-video assets and null resources change nothing.
     */
    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Video)?.resource?.let { resource ->
            when (resource) {
                is FileResource.Local -> sceneUiState.update { state ->
                    state.copy(filePath = resource.filePath)
                }

                is FileResource.Streaming -> sceneUiState.update { state ->
                    state.copy(videoUrl = resource.url)
                }
            }
        }
    }

    override fun updateClickState() {
        sceneUiState.update { state ->
            state.copy(
                effectiveCloseConfig = state.effectiveCloseConfig.copy(
                    closeButtonAlpha = 1.0f,
                )
            )
        }
    }

    /**
     * Setting delay to 0 together with full alpha lets the close button appear at once, whereas a
     * click only changes the alpha.
     */
    override fun updateErrorState() {
        // On error the close button becomes available immediately
        sceneUiState.update { state ->
            state.copy(
                effectiveCloseConfig = state.effectiveCloseConfig.copy(
                    delay = 0,
                    closeButtonAlpha = 1.0f,
                )
            )
        }
    }

    /**
     * The path is stored only when promotedAppUiState already exists; a null value stays null.
     */
    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update { state ->
            state.copy(promotedAppUiState = state.promotedAppUiState?.copy(filePath = filePath))
        }
    }
}
