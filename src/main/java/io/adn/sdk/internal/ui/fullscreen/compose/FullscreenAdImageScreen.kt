/*
 * Renders a fullscreen image ad whose content and controls come from the view model's UI state
 * flow, with each user action sent back as a view model call. Layers stack in a Box in draw order:
 * the image, a full-size tap area, optional privacy, CTA and store overlay, then the close button
 * on top. The image load result reports either display or an error.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenImageSceneViewModel
import io.adn.sdk.internal.ui.fullscreen.viewmodel.UserInteractionType
import io.adn.sdk.internal.ui.utils.clickWithCoordinates
import io.adn.sdk.internal.ui.utils.message
import io.adn.sdk.publisher.AdnClickElement

@Suppress("CyclomaticComplexMethod")
@Composable
internal fun FullscreenAdImageScreen(
    viewModel: FullscreenImageSceneViewModel,
    modifier: Modifier = Modifier
) {
    // collectAsState recomposes the screen on each uiState emission. The click lambdas read
    // state.value when tapped, so they see the current redirection flag rather than the one from
    // composition.
    val state = viewModel.uiState.collectAsState()
    val config = state.value.config
    val promotedAppUiState = state.value.promotedAppUiState
    val filePath = state.value.filePath

    Box(modifier.fillMaxSize()) {
        // With a null path no image is drawn, and neither onDisplayed nor onError is triggered
        // here.
        if (filePath != null) {
            AsyncImage(
                model = filePath,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                onSuccess = { viewModel.onDisplayed() },
                onError = {
                    viewModel.onError(it.message())
                },
                contentScale = ContentScale.Crop
            )
        }

        // This layer fills the parent under all later siblings, so taps that no button takes
        // arrive as MainMedia clicks with their coordinates. The touch is tracked even when
        // redirection is disabled.
        Box(
            Modifier
                .matchParentSize()
                .clickWithCoordinates(
                    element = AdnClickElement.MainMedia,
                    onClickAt = { element, x, y ->
                        viewModel.trackUserInteraction(UserInteractionType.Touch)
                        if (state.value.isRedirectionEnabled) {
                            viewModel.onClickThrough(
                                element,
                                clickPosition = ClickPosition(
                                    x,
                                    y
                                ),
                                isUserInitiated = true
                            )
                        }
                    })
        )

        if (config.privacyConfig.enabled) {
            privacyButton(config.privacyConfig) {
                viewModel.onPrivacyPolicyClicked()
            }.invoke(this)
        }

        if (config.ctaConfig.enabled) {
            ctaButton(
                config.ctaConfig,
                promotedAppUiState
            ) {
                // Unlike the main media tap, this call passes no click position or user-initiated
                // flag.
                viewModel.onClickThrough(AdnClickElement.Cta)
            }.invoke(this)
        }

        // The overlay needs promoted app data, so it is skipped when that data is null, even if
        // the overlay is enabled.
        if (config.storeConfig.enabled && promotedAppUiState != null) {
            storeOverlay(
                delayBeforeDisplay = config.storeConfig.delay,
                isDismissable = config.storeConfig.dismissable,
                onCtaClick = {
                    viewModel.onClickThrough(
                        AdnClickElement.StoreOverlay
                    )
                },
                promotedApp = promotedAppUiState,
                ctaConfig = config.ctaConfig
            ).invoke(this)
        }

        // Drawn last so it sits above every other layer. onClose(false) handles the button, while
        // onOutsideClick becomes a click-through with the Close element.
        closeButton(
            config = state.value.effectiveCloseConfig,
            onClick = {
                viewModel.onClose(false)
            },
            onOutsideClick = {
                viewModel.onClickThrough(AdnClickElement.Close)
            },
            iconId = state.value.effectiveCloseIcon,
            closeButtonText = state.value.closeButtonText
        ).invoke(this)
    }
}
