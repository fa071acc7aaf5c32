/*
 * Turns scene events into new values of the image fullscreen scene's UI state, held in a
 * MutableStateFlow supplied by the caller. Each write goes through update, which applies a
 * modified copy atomically and retries on concurrent changes. Clicks and errors both make the
 * close button fully opaque, and only errors also clear its delay.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenImageSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Image>
) : FullscreenSceneStateUpdater {

    /**
     * The state changes only for a SceneAsset.Image whose resource and filePath are both non-null;
     * otherwise the earlier filePath stays.
     */
    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Image)?.resource?.filePath?.let { filePath ->
            sceneUiState.update { state ->
                state.copy(filePath = filePath)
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
     * A null promotedAppUiState stays null, so the given path is not stored.
     */
    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update { state ->
            state.copy(promotedAppUiState = state.promotedAppUiState?.copy(filePath = filePath))
        }
    }
}
