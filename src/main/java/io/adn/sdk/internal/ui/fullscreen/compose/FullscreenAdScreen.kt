/*
 * Renders a fullscreen ad by collecting the view model's UI state and cross-fading between its
 * scene view models by active index, blurring them in Blurred mode and drawing an overlay scene on
 * top. Each scene forwards app foreground and background events to its model and picks an HTML,
 * image or video screen by its runtime type.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.unit.dp
import io.adn.sdk.internal.ui.common.lifecycle.ObserveLifecycle
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenVideoSceneViewModel
import io.adn.sdk.internal.ui.utils.noClickable

@Composable
internal fun FullscreenAdScreen(viewModel: FullscreenAdViewModel, modifier: Modifier = Modifier) {
	val uiState by viewModel.uiState.collectAsState()

	Box(
		modifier = modifier.fillMaxSize()
			.background(uiState.backgroundColor),
		contentAlignment = Alignment.TopStart
	) {
		// Keyed on the scene index, so a change of activeSceneIndex fades the old scene out and
		// the new one in, each over 1000 ms.
		AnimatedContent(uiState.activeSceneIndex,
			modifier = Modifier.fillMaxSize()
				.then(if (uiState.overlayMode == OverlayMode.Blurred) Modifier.blur(12.dp) else Modifier),
			transitionSpec = {
				fadeIn(tween(1_000)) togetherWith fadeOut(tween(1000))
			},
			label = ""
		) {
			// An out-of-range index renders nothing instead of throwing.
			val model = viewModel.sceneViewModels.getOrNull(it) ?: return@AnimatedContent
			SceneContent(model, Modifier.fillMaxSize().background(uiState.backgroundColor))
		}

		// Drawn after the AnimatedContent in the same Box, so the overlay sits above the scenes
		// and gets no blur.
		if (uiState.overlayMode != OverlayMode.None) {
			viewModel.sceneViewModels.getOrNull(uiState.overlaySceneIndex)?.let { model ->
				SceneContent(model, Modifier.fillMaxSize())
			}
		}
	}
}

@Composable
private fun SceneContent(
	model: FullscreenSceneViewModel, modifier: Modifier
) {
	// The first two lambdas forward to the model's foreground and background handlers; the third
	// is left empty.
	ObserveLifecycle({
		model.onAppForeground()
	}, {
		model.onAppBackground()
	}, {
		//Nothing
	})

	Box(modifier = noClickable(modifier), contentAlignment = Alignment.TopStart) {
		// A model matching none of these three types leaves the box empty.
		if (model is FullscreenHtmlSceneViewModel) {
			FullscreenAdHtmlScreen(model)
		} else if (model is FullscreenImageSceneViewModel) {
			FullscreenAdImageScreen(model)
		} else if (model is FullscreenVideoSceneViewModel) {
			FullscreenAdVideoScreen(model, true)
		}
	}
}
