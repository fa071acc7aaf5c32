package io.adn.sdk.internal.domain.handler

import android.app.Activity
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The publisher's fullscreen ad for one placement: [load] fetches a bid and loads its ad, [show]
 * displays the loaded ad once. Listener calls arrive on the main thread. A [show] without a
 * loaded ad is ignored.
 */
internal class FullscreenAdHandler(
    private val activity: Activity,
    private val placement: AdnAdPlacement,
) : AdnFullscreenAd {

    private val sdkModule = SdkInjector.sdkModule
    private val diagnosticReporter = sdkModule.createDiagnosticReporter().apply { updateAdPlacement(placement) }
    /**
     * Main dispatcher, so the loadedAd write and listener calls from load run on the main thread.
     * SupervisorJob keeps one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var listener: AdnFullscreenAdListener? = null
    private var loadedAd: FullscreenAdEntity? = null

    override fun setListener(listener: AdnFullscreenAdListener) {
        this.listener = listener
    }

    override fun load() {
        scope.launch {
            // The use cases are built for each load and share this handler's diagnostic reporter.
            val fetchBidResponse = sdkModule.fetchBidResponseUseCase(sdkModule.bidFetcherRepository, diagnosticReporter)
            val loadFullscreenAd = sdkModule.loadFullscreenAdUseCase(sdkModule.fullscreenAdLoader, diagnosticReporter)
            // A bid failure skips the ad load. Either failure reaches onAdLoadFailed, with
            // toString when the message is null.
            fetchBidResponse(placement)
                .mapCatching { bidResponse -> loadFullscreenAd(bidResponse).getOrThrow() }
                .onSuccess { ad ->
                    loadedAd = ad
                    listener?.onAdLoaded()
                }
                .onFailure { error -> listener?.onAdLoadFailed(error.message ?: error.toString()) }
        }
    }

    override fun show() {
        val ad = loadedAd ?: return
        // Cleared before showing, so an ad is shown at most once; showing again needs a new load.
        loadedAd = null
        val viewModel = sdkModule.fullscreenAdViewModel(activity, ad, diagnosticReporter)
        // Collecting starts before show, so no event of this display is missed; it ends with the
        // dismissal.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            viewModel.adEvent.collect { event ->
                when (event) {
                    FullscreenAdEvent.Impression -> listener?.onAdImpression()
                    FullscreenAdEvent.ClickThrough -> listener?.onAdClicked()
                    is FullscreenAdEvent.Dismiss -> {
                        listener?.onAdDismissed()
                        // Cancels only this collector; the scope stays usable for later loads and
                        // shows.
                        this@launch.cancel()
                    }
                }
            }
        }
        viewModel.show(activity)
    }
}
