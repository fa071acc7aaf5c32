/*
 * Shows a full-screen HTML ad built from the state that FullscreenHtmlSceneViewModel exposes, and
 * sends user and web view events back to that view model. Each new state causes a recomposition.
 * Layers are stacked inside one Box in declaration order: the HTML web view, the loading card, the
 * privacy and CTA buttons, the store overlay, and finally the close button, so later layers draw
 * above earlier ones.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import io.adn.sdk.R
import io.adn.sdk.internal.ui.common.design.compose.AdHtmlWebView
import io.adn.sdk.internal.ui.common.design.compose.closeButton
import io.adn.sdk.internal.ui.common.design.compose.ctaButton
import io.adn.sdk.internal.ui.common.design.compose.privacyButton
import io.adn.sdk.internal.ui.common.design.compose.storeOverlay
import io.adn.sdk.internal.ui.fullscreen.model.icon
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenHtmlSceneViewModel
import io.adn.sdk.publisher.AdnClickElement

@Composable
internal fun FullscreenAdHtmlScreen(
    viewModel: FullscreenHtmlSceneViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState subscribes to the view model's state flow, so each emitted state recomposes
    // this screen with fresh values.
    val uiState by viewModel.uiState.collectAsState()
    val config = uiState.config
    val controller = uiState.controller
    val promotedAppUiState = uiState.promotedAppUiState
    val isLoadingCardVisible = uiState.showLoadingCard

    Box(modifier = modifier.fillMaxSize()) {
        // The web view is composed only once a controller exists; until then only the overlay
        // layers below appear.
        controller?.let {
            // Web view errors close the ad through the same onClose(false) call as the close
            // button. A click-through that reports no element is recorded as MainMedia and flagged
            // as user-initiated.
            AdHtmlWebView(
                controller = it,
                redirectionStrategy = config.redirectionStrategy,
                onError = { viewModel.onClose(false) },
                onLoaded = { viewModel.onDisplayed() },
                onClickThrough = { _, element, clickPosition ->
                    viewModel.onClickThrough(element ?: AdnClickElement.MainMedia, clickPosition, isUserInitiated = true)
                },
                onTrackUserInteraction = { interaction ->
                    viewModel.trackUserInteraction(interaction.type)
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        if (isLoadingCardVisible) {
            FullscreenAdLoadingScreen(
                appIcon = promotedAppUiState?.icon(),
                text = stringResource(R.string.adn__loading),
            )
        }

        if (config.privacyConfig.enabled) {
            // The button helper returns a function that takes the Box's scope, and invoke(this)
            // applies it to this Box.
            privacyButton(
                config = config.privacyConfig,
                onClick = { viewModel.onPrivacyPolicyClicked() },
            ).invoke(this)
        }

        if (config.ctaConfig.enabled) {
            ctaButton(
                ctaButtonConfig = config.ctaConfig,
                promotedApp = promotedAppUiState,
                onClick = { viewModel.onClickThrough(AdnClickElement.Cta) },
            ).invoke(this)
        }

        // Add StoreOverlay when the store overlay is enabled and the ad is loaded
        if (config.storeConfig.enabled && !isLoadingCardVisible) {
            // The store overlay needs the promoted app, so it is skipped when that state is null
            // even if the store overlay is enabled.
            if (promotedAppUiState != null) {
                storeOverlay(
                    delayBeforeDisplay = config.storeConfig.delay,
                    isDismissable = config.storeConfig.dismissable,
                    onCtaClick = {
                        viewModel.onClickThrough(AdnClickElement.StoreOverlay)
                    },
                    promotedApp = promotedAppUiState,
                    ctaConfig = config.ctaConfig,
                ).invoke(this)
            }
        }

        // The close button is declared last and therefore draws on top. A click outside it is
        // recorded as a Close click-through rather than closing the ad.
        closeButton(
            config = uiState.effectiveCloseConfig,
            onClick = { viewModel.onClose(false) },
            iconId = uiState.effectiveCloseIcon,
            onOutsideClick = { viewModel.onClickThrough(AdnClickElement.Close) },
            closeButtonText = uiState.closeButtonText,
        ).invoke(this)
    }
}
