/*
 * Turns scene events into new values of the HTML fullscreen scene's UI state, held in a
 * MutableStateFlow supplied by the caller. Every method writes through update, which swaps in a
 * modified copy atomically and re-runs its lambda if another writer changed the value first, so
 * concurrent events are not lost.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class FullscreenHtmlSceneStateUpdater(
    private val sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Html>
) : FullscreenSceneStateUpdater {

    /**
     * Assets that are not SceneAsset.Html, or that have a null controller, leave the state and its
     * previous controller unchanged.
     */
    override fun updateAssetState(asset: SceneAsset) {
        (asset as? SceneAsset.Html)?.controller?.let { controller ->
            sceneUiState.update { state ->
                state.copy(controller = controller)
            }
        }
    }

    /**
     * Only the alpha changes here; any close delay stays as configured, unlike in
     * updateErrorState.
     */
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
     * If promotedAppUiState is null, the copy keeps it null and the path is dropped.
     */
    override fun updatePromotedAppState(filePath: String) {
        sceneUiState.update { state ->
            state.copy(promotedAppUiState = state.promotedAppUiState?.copy(filePath = filePath))
        }
    }
}
