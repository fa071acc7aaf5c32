/*
 * Holds screen-level fullscreen state: the active scene, the background color and an overlay scene
 * index, which defaults to -1 with no overlay mode. Helpers map DisplayMode to OverlayMode and
 * choose an icon, preferring filePath over iconUrl.
 */
package io.adn.sdk.internal.ui.fullscreen.model

import androidx.compose.ui.graphics.Color
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.ui.utils.UIConstants

internal data class FullscreenAdUiState(
    val activeSceneIndex: Int = 0,
    val backgroundColor: Color = UIConstants.SCREEN_BACKGROUND_COLOR,
    val overlaySceneIndex: Int = -1,
    val overlayMode: OverlayMode = OverlayMode.None,
)

internal fun DisplayMode.toOverlayMode(): OverlayMode {
    return when(this) {
        DisplayMode.Overlay -> OverlayMode.Transparent
        DisplayMode.Push -> OverlayMode.None
        DisplayMode.BlurOverlay -> OverlayMode.Blurred
    }
}

internal fun PromotedAppUiState.icon(): String? = filePath ?: iconUrl
