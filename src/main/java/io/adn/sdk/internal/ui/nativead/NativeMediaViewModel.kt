/*
 * Tracks the lifecycle of a native ad media view and turns it into measurement and diagnostic
 * reports. Attaching a view opens one measurement session and starts visibility tracking, whose
 * percentages flow through an overridable hook into visibility transitions. Each hidden-to-visible
 * transition starts a diagnostic show report, and each visible-to-hidden transition closes it as
 * success or failure, depending on renderingState. The displayed callback and impression fire at
 * most once, and only after a subclass sets renderingState to Success.
 */
package io.adn.sdk.internal.ui.nativead

import android.view.View
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.domain.repository.AdMeasurementController
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker

/**
 * Base class: subclasses override the visibility, detach, click and error hooks and decide when
 * rendering counts as Success.
 */
internal open class NativeMediaViewModel(
    private val asset: NativeAdAsset.Media,
    private val visibilityTracker: ViewVisibilityTracker,
    private val adMeasurementController: AdMeasurementController,
    private val diagnosticReporter: DiagnosticReporter,
) : Destroyable {

    private var mediaListener: NativeAdMediaListener? = null

    /**
     * Starts false, so the first percentage above the threshold counts as a transition and
     * triggers a start report.
     */
    private var lastIsVisible = false
    /**
     * Guards notifyMediaDisplayed so the listener callback and the impression happen once per
     * instance.
     */
    private var mediaDisplayedNotified = false

    private var measurementSessionCreated = false

    // 렌더링이 완료되기 전까지는 진행중으로 처리
    protected var renderingState: RenderingState = RenderingState.Progress

    protected val diagnosticAdShow = DiagnosticEventBuilder.NativeAdShow(asset)

    /**
     * The flag is set before the session calls, so later attaches only register the new view with
     * the session that already exists.
     */
    private fun createAdMeasurementSessionIfNeeded() {
        if (measurementSessionCreated) return
        measurementSessionCreated = true
        val assetType = asset.toAnalyticsType()
        adMeasurementController.createAdSession(assetType)
        adMeasurementController.startAdSession(assetType)
        adMeasurementController.trackAdLoad()
    }

    fun setListener(listener: NativeAdMediaListener) {
        mediaListener = listener
    }

    /**
     * The diagnostic threshold is 1%: a value of 0.005 counts as hidden, while 0.02 counts as
     * visible.
     */
    protected open fun onViewVisibilityChanged(visiblePercent: Float) {
        notifyMediaVisibilityChange(visiblePercent > 0.01f)
    }

    fun onViewAttached(view: View) {
        createAdMeasurementSessionIfNeeded()
        adMeasurementController.registerAdSessionView(view)

        // Percentages go through the open hook, so subclasses can apply their own thresholds on
        // top of the diagnostic one.
        visibilityTracker.start(view) { visiblePercent ->
            onViewVisibilityChanged(visiblePercent.toFloat())
        }
    }

    open fun onViewDetached() {
        visibilityTracker.stop()
        // Forces a hidden transition, so a visible period ends with a success or failure report;
        // if the view was already hidden, nothing is reported.
        notifyMediaVisibilityChange(false)
    }

    protected fun notifyMediaDisplayed() {
        // While the state is Progress or Failure this does nothing and sets no flag, so a later
        // call after Success can still notify.
        if (!mediaDisplayedNotified && renderingState is RenderingState.Success) {
            mediaDisplayedNotified = true
            mediaListener?.onMediaDisplayed()
            adMeasurementController.trackImpression()
        }
    }

    private fun notifyMediaVisibilityChange(isVisible: Boolean) {
        // Only changes are reported, so repeated percentages on the same side of the threshold
        // send no duplicate start or end reports.
        if (isVisible != lastIsVisible) {
            lastIsVisible = isVisible
            reportAdShow(isVisible, renderingState)
        }
    }

    private fun reportAdShow(isVisible: Boolean, state: RenderingState) {
        if (isVisible) {
            // The event is reset before each start, so each visible period is reported on its own.
            diagnosticAdShow.resetState()
            diagnosticReporter.updateShowStartedDate()
            diagnosticReporter.reportStart(diagnosticAdShow)
        } else {
            // A Failure recorded by onError closes the show with its exception; both Progress and
            // Success are reported as success.
            if (state is RenderingState.Failure) {
                diagnosticReporter.reportFailure(diagnosticAdShow, state.exception)
            } else {
                diagnosticReporter.reportSuccess(diagnosticAdShow)
            }
        }
    }

    open fun onClicked() {}

    /**
     * This only records the failure; it is reported at the next visible-to-hidden transition.
     */
    open fun onError(error: String) {
        renderingState = RenderingState.Failure(
            AdException(
                AdError.AssetRenderingError,
                error,
            ),
        )
    }

    override fun destroy() {
        // Both calls share one runCatching, so an exception from the tracker's destroy skips
        // stopSession.
        runCatching {
            visibilityTracker.destroy()
            adMeasurementController.stopSession()
        }
    }
}
