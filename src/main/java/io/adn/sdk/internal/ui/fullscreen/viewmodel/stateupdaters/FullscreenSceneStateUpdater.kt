/*
 * Sealed contract through which ad events reach a scene's UI state; implementations must live in
 * this package and module.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters

import io.adn.sdk.internal.domain.model.ad.SceneAsset

internal sealed interface FullscreenSceneStateUpdater {
    fun updateAssetState(asset: SceneAsset)
    fun updateClickState()
    fun updateErrorState()
    fun updatePromotedAppState(filePath: String)
}
