/*
 * Tracks whether more than half of a native image was last seen on screen. Both visibility updates
 * and the render callback call notifyMediaDisplayed while that flag is set. The base class gets
 * each visibility change first, and the UI state is a fixed flow built once from the asset.
 */
package io.adn.sdk.internal.ui.nativead

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.thirdparty.omsdk.NativeDisplayAdMeasurementController
import io.adn.sdk.internal.ui.nativead.mapper.mapToNativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.utils.ViewVisibilityTracker
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The image counts as displayed once it has rendered while more than half of it is on screen,
 * whichever of the two comes last.
 */
internal class NativeImageMediaViewModel(
    imageAsset: NativeAdAsset.Media.Image,
    omController: NativeDisplayAdMeasurementController,
    diagnosticReporter: DiagnosticReporter,
    visibilityTracker: ViewVisibilityTracker = ViewVisibilityTracker(),
) : NativeMediaViewModel(imageAsset, visibilityTracker, omController, diagnosticReporter) {

    /**
     * Built once and never updated, exposed as a read-only view of a flow nothing else holds.
     */
    val uiState: StateFlow<NativeAdImageUiState> = MutableStateFlow(imageAsset.mapToNativeAdImageUiState()).asStateFlow()

    private var isViewable = false

    override fun onViewVisibilityChanged(visiblePercent: Float) {
        super.onViewVisibilityChanged(visiblePercent)
        // The test is strictly above half: exactly 0.5 is not viewable, and any update at or below
        // it clears the flag.
        isViewable = visiblePercent > 0.5f
        if (isViewable) notifyMediaDisplayed()
    }

    fun onImageRendered() {
        renderingState = RenderingState.Success
        // This handles the order in which the image becomes viewable before it finishes rendering.
        if (isViewable) notifyMediaDisplayed()
    }
}
