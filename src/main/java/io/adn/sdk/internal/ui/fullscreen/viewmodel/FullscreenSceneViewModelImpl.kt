/*
 * Drives one fullscreen ad scene: it loads the scene's assets, tracks whether rendering is in
 * progress, succeeded or failed, and forwards show, click, error and close events to the listener,
 * the close-metrics collector and the diagnostic reporter. loadScene prepares the promoted-app
 * asset first, then the scene asset, and the outcome sets renderingState to Success or Failure.
 * onShow should run before clicks and close, because it stamps showTime for click data and starts
 * the show diagnostic that onClose finishes according to renderingState. The listener is dropped
 * on close or destroy, so later events reach no one.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

import android.app.Activity
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.data.repository.SceneCloseMetricsCollector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.model.ad.SceneCloseMetrics
import io.adn.sdk.internal.domain.model.ad.creativeAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.usecase.PrepareFullscreenSceneAssetsUseCase
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.mapper.mapToClickData
import io.adn.sdk.internal.ui.fullscreen.viewmodel.stateupdaters.FullscreenSceneStateUpdater
import io.adn.sdk.publisher.AdnClickElement

private const val CLASS_NAME = "FullscreenSceneViewModelImpl"

internal class FullscreenSceneViewModelImpl(
    override val scene: FullscreenAdScene,
    private val prepareAssetsUseCase: PrepareFullscreenSceneAssetsUseCase,
    private val diagnosticReporter: DiagnosticReporter,
    private val stateUpdater: FullscreenSceneStateUpdater,
    private val sceneCloseMetricsCollector: SceneCloseMetricsCollector,
) : FullscreenSceneViewModel {

    /**
     * Set by the first click from either onClickThrough or onPeerSceneClicked, so
     * stateUpdater.updateClickState runs at most once per scene; isAdClicked exposes it.
     */
    private var adAlreadyClicked: Boolean = false
    private var sceneListener: FullscreenSceneListener? = null
    /**
     * Stays null until onShow, so click data built before the scene is shown carries a null
     * showTime.
     */
    private var showTime: Long? = null

    // region State
    private var renderingState: RenderingState = RenderingState.Progress

    // endregion

    // region Diagnostic
    private val diagnosticSceneShow = DiagnosticEventBuilder.FullscreenSceneShow(scene)
    private val diagnosticAdClick = DiagnosticEventBuilder.FullscreenAdClick(scene)

    // endregion

    // region Core Lifecycle

    override fun setListener(listener: FullscreenSceneListener) {
        sceneListener = listener
    }

    /**
     * If promotedApp is null, this goes straight to the scene asset, and that asset's result alone
     * sets renderingState.
     */
    override suspend fun loadScene(activity: Activity) {
        loadPromotedAppAssets()
        loadSceneAssets(activity)
    }

    override fun renderingState(): RenderingState = renderingState

    override fun onPeerSceneClicked() {
        checkAndUpdateClickState()
    }

    // endregion

    // region Asset Loading

    private fun loadPromotedAppAssets() {
        // Each step runs only when the one before gives non-null, so with no promoted app the
        // promoted-app state is never updated.
        scene.promotedApp
            ?.let(prepareAssetsUseCase::loadPromotedAppAsset)
            ?.let(stateUpdater::updatePromotedAppState)
    }

    suspend fun loadSceneAssets(activity: Activity) {
        val sceneAssetResult = prepareAssetsUseCase.loadSceneAsset(activity, scene)

        // On failure the original exception is logged and replaced by AssetDownloadError; also
        // returns the non-null exception, so the elvis branch runs only when the Result succeeded.
        sceneAssetResult.exceptionOrNull()?.also { exception ->
            Logger.e(CLASS_NAME, exception)
            onError(AdException(AdError.AssetDownloadError))
        } ?: onLoadSceneSuccess(sceneAssetResult.getOrThrow())
    }

    /**
     * The asset is marked Success before it is pushed into UI state.
     */
    override fun notifyAssetLoaded(asset: SceneAsset) {
        renderingState = RenderingState.Success
        stateUpdater.updateAssetState(asset)
    }

    private fun onLoadSceneSuccess(asset: SceneAsset) {
        notifyAssetLoaded(asset)
    }

    // endregion

    // region User Interactions

    override fun onShow() {
        showTime = System.currentTimeMillis()
        sceneCloseMetricsCollector.onSceneShow()
        diagnosticReporter.reportStart(diagnosticSceneShow)
    }

    override fun onDisplayed() {
        sceneListener?.onSceneDisplayed(scene)
    }

    override fun onPrivacyPolicyClicked() {
        sceneListener?.onPrivacyPolicyClicked()
    }

    override fun onClickThrough(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean
    ) {
        // Every click-through reaches the metrics, the listener and diagnostics, even repeats;
        // only the click-state latch inside checkAndUpdateClickState ignores duplicates.
        sceneCloseMetricsCollector.onClickThrough(element)

        notifySceneClick(element, clickPosition, isUserInitiated)
        checkAndUpdateClickState()
        reportDiagnosticClick(element)
    }

    override fun trackUserInteraction(type: UserInteractionType) {
        sceneCloseMetricsCollector.onUserInteraction(type)
    }

    private fun notifySceneClick(
        element: AdnClickElement,
        clickPosition: ClickPosition?,
        isUserInitiated: Boolean
    ) {
        val clickData = mapToClickData(
            assetId = scene.id,
            assetType = scene.creativeAnalyticsType(),
            element = element,
            clickPosition = clickPosition,
            isAutomatic = !isUserInitiated,
            showTime = showTime,
        )
        sceneListener?.onSceneClicked(scene, clickData)
    }

    private fun reportDiagnosticClick(element: AdnClickElement) {
        diagnosticAdClick.updateElementIdProperty(element)
        diagnosticReporter.reportEvent(diagnosticAdClick)
    }

    /**
     * Text errors become AssetRenderingError carrying the message, while load failures become
     * AssetDownloadError.
     */
    override fun onError(error: String) {
        onError(AdException(AdError.AssetRenderingError, error))
    }

    override fun onError(error: AdException) {
        // The stored failure later decides which diagnostic onClose reports.
        renderingState = RenderingState.Failure(error)

        stateUpdater.updateErrorState()
        sceneListener?.onSceneError(scene, error)
    }

    override fun onClose(autoClose: Boolean) {
        sceneCloseMetricsCollector.onSceneClose(autoClose)

        diagnosticSceneShow.updateAutoCloseProperty(autoClose)
        // Closes the show diagnostic started in onShow as a failure or a success; if the scene is
        // still in Progress at close, nothing is reported.
        when (val state = renderingState) {
            is RenderingState.Failure -> diagnosticReporter.reportFailure(
                diagnosticSceneShow,
                state.exception
            )

            RenderingState.Success -> diagnosticReporter.reportSuccess(diagnosticSceneShow)

            else -> Unit
        }
        // With a GoToStore close button, closing also counts as a click-through on the Close
        // element; this runs before the listener is cleared, so onSceneClicked still reaches it.
        if (scene.config.closeConfig.type == CloseButtonType.GoToStore) {
            onClickThrough(AdnClickElement.Close)
        }
        sceneListener?.onSceneClose(scene)
        sceneListener = null // to dereference the listener
    }

    override fun onSceneSkipped() {
        sceneCloseMetricsCollector.onSceneSkipped()
    }

    override fun onAppBackground() {
        sceneCloseMetricsCollector.onAppBackground()
    }

    override fun onAppForeground() {
        sceneCloseMetricsCollector.onAppForeground()
    }

    override val sceneCloseMetrics: SceneCloseMetrics
        get() = sceneCloseMetricsCollector.buildMetrics()

    override fun updateBufferingPosition(positionSec: Double) {
        diagnosticSceneShow.updateBufferingPosition(positionSec)
    }

    override val isAdClicked: Boolean
        get() = adAlreadyClicked

    // endregion

    private fun checkAndUpdateClickState() {
        // An early return makes repeat calls do nothing, so a peer click after a real click
        // changes no state.
        if (adAlreadyClicked) return
        adAlreadyClicked = true

        stateUpdater.updateClickState()
    }

    /**
     * Unlike onClose, this reports no diagnostics or metrics; it only drops the listener and
     * releases the scene's prepared assets.
     */
    override fun destroy() {
        sceneListener = null
        prepareAssetsUseCase.clearSceneAssets(scene)
    }
}
