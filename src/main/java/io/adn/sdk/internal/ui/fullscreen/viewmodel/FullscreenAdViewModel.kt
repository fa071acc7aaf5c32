/*
 * Runs a multi-scene fullscreen ad from show to dismissal. show reports the diagnostic start and
 * launches the activity, which then calls onActivityCreated to load every scene and show the first
 * one. Scene view models report back through the listener callbacks: closes move forward through
 * the list by index and skip any scene whose rendering did not succeed, while impressions and
 * clicks go to the tracker and are published as ad events. The UI watches uiState for the active
 * and overlay scenes, and watches adEvent for events. Dismissal runs once per instance, whether
 * the last scene closes or the activity is destroyed.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity

import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.ClickData
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.ui.fullscreen.FullscreenAdActivity
import io.adn.sdk.internal.ui.fullscreen.mapper.buildSceneCloseMacros
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToActivityOrientation
import io.adn.sdk.internal.ui.fullscreen.model.FullscreenAdUiState
import io.adn.sdk.internal.ui.fullscreen.model.OverlayMode
import io.adn.sdk.internal.ui.fullscreen.model.toOverlayMode

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class FullscreenAdViewModel(
    private val ad: FullscreenAdEntity,
    val sceneViewModels: List<FullscreenSceneViewModel>,
    private val linkNavigator: ExternalLinkNavigator,
    private val diagnosticReporter: DiagnosticReporter,
    private val adTracker: FullscreenAdTracker,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main),
) : FullscreenSceneListener,
    Destroyable {
    private val diagnosticAdShow =
        DiagnosticEventBuilder.FullscreenAdShow(ad = ad)

    /**
     * Keyed by scene index, so a second error from the same scene overwrites the first and is
     * counted once when dismissal compares this map's size with the scene count.
     */
    private val failedScenes = HashMap<Int, AdException>()
    /**
     * With no replay and no buffer, an event emitted while nothing is collecting is dropped, not
     * held for a later collector.
     */
    private val _adEvent = MutableSharedFlow<FullscreenAdEvent>()
    private val _uiState = MutableStateFlow(FullscreenAdUiState())

    val adEvent: Flow<FullscreenAdEvent> = _adEvent
    val uiState: StateFlow<FullscreenAdUiState> = _uiState.asStateFlow()

    /**
     * Launches a coroutine so that the non-suspending listener callbacks can emit into the
     * suspending shared flow.
     */
    private fun emitAdEvent(event: FullscreenAdEvent) =
        scope.launch {
            _adEvent.emit(event)
        }

    /**
     * Records the show start date and reports the diagnostic start before the activity is
     * launched.
     */
    fun show(activity: Activity) {
        diagnosticReporter.updateShowStartedDate()
        diagnosticReporter.reportStart(diagnosticAdShow)

        scope.launch {
            val androidOrientation = mapToActivityOrientation(activity, ad.orientation)
            FullscreenAdActivity.displayAd(
                activity = activity,
                orientation = androidOrientation,
                viewModel = this@FullscreenAdViewModel,
            )
        }
    }

    /**
     * The listener is set before each load is launched, so callbacks raised while a scene loads
     * reach this view model. The first scene gets onShow without waiting for any load to finish.
     */
    fun onActivityCreated(activity: Activity) {
        sceneViewModels.forEach { sceneViewModel ->
            sceneViewModel.setListener(this@FullscreenAdViewModel)
            scope.launch {
                sceneViewModel.loadScene(activity = activity)
            }
        }

        sceneViewModels.firstOrNull()?.onShow()
    }

    /**
     * Counts as a System dismiss. If the user already dismissed the ad, the guard in onAdDismiss
     * turns this call into a no-op.
     */
    fun onActivityDestroyed() {
        onAdDismiss(DismissOrigin.System)
    }

    override fun onSceneDisplayed(scene: FullscreenAdScene) {
        // An Impression event is emitted only when the tracker returns true for the ad's
        // impression trackers.
        val tracked = adTracker.trackImpression(adImpressionTrackers = ad.impressionTrackers)
        if (tracked) {
            emitAdEvent(FullscreenAdEvent.Impression)
        }
    }

    override fun onPrivacyPolicyClicked() {
        linkNavigator.open(PRIVACY_POLICY_URL)
    }

    override fun onSceneClicked(
        scene: FullscreenAdScene,
        clickData: ClickData,
    ) {
        handleClick(link = scene.link, clickData = clickData)
        // Only scenes with a higher index are told about the click. For example, a click on scene
        // 1 of scenes 0 to 2 notifies only scene 2.
        notifyNextScenesOfAdClick(currentSceneIndex = scene.index)
    }

    private fun handleClick(
        link: AdLink.Fullscreen,
        clickData: ClickData,
    ) {
        trackClick(link = link, clickData = clickData)
        openUrl(link)
        emitClickThroughEvent()
    }

    private fun trackClick(
        link: AdLink.Fullscreen,
        clickData: ClickData,
    ) {
        adTracker.trackClick(link = link, clickData = clickData)
    }

    private fun openUrl(link: AdLink) {
        // When the link has no url, the click is still tracked and ClickThrough is still emitted,
        // but no link is opened.
        link.url?.let { linkNavigator.open(it) }
    }

    private fun emitClickThroughEvent() {
        emitAdEvent(FullscreenAdEvent.ClickThrough)
    }

    override fun onSceneError(
        scene: FullscreenAdScene,
        exception: AdException,
    ) {
        failedScenes[scene.index] = exception
    }

    override fun onSceneClose(scene: FullscreenAdScene) {
        trackSceneCloseMetrics(scene)

        // This lookup relies on scene.index matching the scene's position in sceneViewModels.
        // Closing the last scene dismisses the ad with origin User.
        val nextSceneViewModel = sceneViewModels.getOrNull(scene.index + 1)

        if (nextSceneViewModel == null) {
            onAdDismiss(DismissOrigin.User)
            return
        }

        // For a GoToStore close, the move to the next scene waits 100 ms in a coroutine, and this
        // method returns before that move happens.
        if (scene.config.closeConfig.type == CloseButtonType.GoToStore) {
            scope.launch {
                // Brief pause before moving on to the next scene
                delay(100L)
                transitionToNextScene(nextSceneViewModel)
            }
            return
        }

        transitionToNextScene(nextSceneViewModel)
    }

    private fun trackSceneCloseMetrics(scene: FullscreenAdScene) {
        val sceneViewModel = sceneViewModels.getOrNull(scene.index)
        // Nothing is tracked when there is no view model at that index, it has no metrics, or the
        // ad has no scene-close trackers.
        val metrics = sceneViewModel?.sceneCloseMetrics ?: return
        if (ad.sceneCloseTrackers.isEmpty()) return
        val macros = buildSceneCloseMacros(metrics)
        adTracker.trackSceneClose(ad.sceneCloseTrackers, macros)
    }

    private fun transitionToNextScene(nextSceneViewModel: FullscreenSceneViewModel) {
        // Only Success shows the scene; every other rendering state skips it.
        when (val state = nextSceneViewModel.renderingState()) {
            RenderingState.Success -> {
                showScene(sceneViewModel = nextSceneViewModel)
            }

            else -> {
                skipUnreadyScene(
                    sceneViewModel = nextSceneViewModel,
                    state = state,
                )
            }
        }
    }

    /**
     * Re-enters onSceneClose for the skipped scene, which tracks that scene's close metrics and
     * moves on. For example, with scenes 0 to 2 where scene 1 failed, closing scene 0 skips scene
     * 1 and shows scene 2. If scene 2 is not ready either, the ad is dismissed.
     */
    private fun skipUnreadyScene(
        sceneViewModel: FullscreenSceneViewModel,
        state: RenderingState,
    ) {
        sceneViewModel.onSceneSkipped()

        diagnosticReporter.reportEvent(
            DiagnosticEventBuilder.FullscreenSceneSkipped(
                scene = sceneViewModel.scene,
                renderingState = state,
            ),
        )

        onSceneClose(sceneViewModel.scene)
    }

    private fun showScene(sceneViewModel: FullscreenSceneViewModel) {
        sceneViewModel.onShow()
        val scene = sceneViewModel.scene
        val overlayMode = scene.config.displayMode.toOverlayMode()

        // Overlay scenes only replace the overlay slot and leave activeSceneIndex untouched,
        // so the previous full scene stays underneath; a scene with no overlay mode becomes the
        // new background and clears any overlay left from an earlier scene.
        _uiState.update { current ->
            if (overlayMode != OverlayMode.None) {
                current.copy(
                    overlaySceneIndex = scene.index,
                    overlayMode = overlayMode,
                )
            } else {
                current.copy(
                    activeSceneIndex = scene.index,
                    overlaySceneIndex = -1,
                    overlayMode = OverlayMode.None,
                )
            }
        }
    }

    /**
     * Guards against a second dismissal, for example when the last scene closes and then
     * onActivityDestroyed arrives.
     */
    private fun onAdDismiss(origin: DismissOrigin) {
        if (isDismissHandled) return
        isDismissHandled = true

        diagnosticAdShow.updateCloseSourceProperty(dismissOrigin = origin)

        // Compares against ad.scenes, not the view model list. With 3 scenes and 2 failures,
        // success is reported; with all 3 failed, a failure with AdRenderingError is reported.
        // Dismiss is emitted in both cases.
        if (failedScenes.size < ad.scenes.size) {
            diagnosticReporter.reportSuccess(
                event = diagnosticAdShow,
            )
        } else {
            diagnosticReporter.reportFailure(
                event = diagnosticAdShow,
                error = AdException(AdError.AdRenderingError),
            )
        }

        emitAdEvent(FullscreenAdEvent.Dismiss(origin))
    }

    /**
     * Set only in onAdDismiss and never reset.
     */
    private var isDismissHandled = false

    private fun notifyNextScenesOfAdClick(currentSceneIndex: Int) {
        sceneViewModels.forEachIndexed { sceneIndex, sceneViewModel ->
            if (sceneIndex > currentSceneIndex) {
                sceneViewModel.onPeerSceneClicked()
            }
        }
    }

    /**
     * Destroys each scene view model in list order.
     */
    override fun destroy() {
        sceneViewModels.forEach { sceneViewModel -> sceneViewModel.destroy() }
    }
}

/** The SDK's privacy page, opened by the fullscreen and native privacy buttons. */
internal const val PRIVACY_POLICY_URL = "https://www.sdk-vendor.example/privacy"
