package io.adn.sdk.internal.ui.nativead

import android.app.Activity
import io.adn.sdk.internal.common.model.Destroyable
import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.data.service.ExternalLinkNavigator
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.ui.fullscreen.viewmodel.PRIVACY_POLICY_URL
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * One loaded native ad on screen: the impression when its media is displayed, and the clicks the
 * app reports on its elements. Links open through the app's in-app browser launcher when it gave
 * one, else outside the app.
 */
internal class NativeAdViewModel(
    val activity: Activity,
    val nativeAd: NativeAdEntity,
    val mediaViewModel: NativeMediaViewModel?,
    private val adTracker: NativeAdTracker,
    private val externalLinkNavigator: ExternalLinkNavigator,
    private val inAppBrowserLauncher: AdnInAppBrowserLauncher?,
    private val diagnosticReporter: DiagnosticReporter,
) : NativeAdMediaListener, Destroyable {

    /**
     * A fresh id per view model, so two views of the same ad entity get different ids.
     */
    val uuid: String = randomUUID()

    var listener: AdnNativeAdListener? = null

    /**
     * Never reset, not even by destroy, so the impression is sent at most once for this view
     * model.
     */
    private var impressionTracked = false

    init {
        // The media reports its display only to this view model, and an impression is tracked only
        // from that report.
        mediaViewModel?.setListener(this)
    }

    /**
     * The impression is sent once per ad, however often its media is displayed.
     */
    override fun onMediaDisplayed() {
        if (impressionTracked) return
        // Set before tracking, so a listener that triggers another display cannot send a second
        // impression.
        impressionTracked = true
        adTracker.trackImpression(nativeAd.impressionTrackers)
        listener?.onAdImpression()
    }

    /**
     * The privacy element opens the privacy page and is no ad click; every other element is a
     * click on the ad: click trackers, the listener, then the ad's link.
     */
    fun onAdElementClick(element: AdnClickElement) {
        if (element == AdnClickElement.Privacy) {
            openLink(PRIVACY_POLICY_URL)
            return
        }
        // Only the main media is told of its own click; other elements skip this step.
        if (element == AdnClickElement.MainMedia) mediaViewModel?.onClicked()
        adTracker.trackClick(nativeAd.clickTrackerLinks)
        listener?.onAdClicked()
        // An ad without a click-through url still tracks the click and tells the listener; it just
        // opens nothing.
        nativeAd.clickThroughUrl?.let(::openLink)
    }

    private fun openLink(url: String) {
        // launch returns Unit when a launcher exists, so the external navigator runs only when the
        // app gave none.
        inAppBrowserLauncher?.launch(url) ?: externalLinkNavigator.open(url)
    }

    override fun destroy() {
        // Only the media has anything to release here.
        mediaViewModel?.destroy()
    }
}
