/*
 * An image scene view model that passes every contract call to the delegate and only adds a
 * read-only view of the injected image UI state.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdSceneUiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class FullscreenImageSceneViewModel(
    delegate: FullscreenSceneViewModel,
    sceneUiState: MutableStateFlow<FullscreenAdSceneUiState.Image>
): FullscreenSceneViewModel by delegate {
    val uiState: StateFlow<FullscreenAdSceneUiState.Image> = sceneUiState.asStateFlow()
}
