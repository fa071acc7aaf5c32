/*
 * Checks native ad view model rules against a local AdServerStub. Each test builds a
 * NativeAdEntity by hand and takes the view model from the SDK module; the listener and the in-app
 * browser launcher both append to one events list, so their order is checked together. Visibility
 * is controlled by placing a 100x100 view in a parent clipped to a given height and then resizing
 * that parent. The impression tests show that an image reports once, only after rendering and
 * above half visibility, and that a video reports only after progress advances. The click test
 * checks where each element's click goes, with and without a launcher.
 */
package io.adn.sdk.internal.ui.nativead

import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.PlaybackProgress
import io.adn.sdk.internal.ui.fullscreen.viewmodel.PRIVACY_POLICY_URL
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting.initializeSdk
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Native ad rules: the impression once after rendering, the visibility thresholds, click forwarding. */
@RunWith(AndroidJUnit4::class)
class NativeAdRulesTest {
    /**
     * Started when JUnit creates the test instance, which happens once per test method; nothing is
     * written to its folder, so every GET gets 404.
     */
    private val server = AdServerStub.start(Files.createTempDirectory("adserver").toFile()).apply { useAsSdkEndpoint() }
    private val base = server.baseUrl
    /**
     * Shared by the listener and the launcher below, so assertions see their calls interleaved in
     * order.
     */
    private val events = mutableListOf<String>()
    private lateinit var activity: ComponentActivity

    @Before
    fun setUp() {
        // initializeSdk returns "success" only if the callback fires before SdkManager.initialize
        // returns.
        assertEquals("success", initializeSdk())
        activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun impressionOnceAfterRenderingWhileMoreThanHalfVisible() {
        val image = viewModel(NativeAdAsset.Media.Image(1, "$base/main.png", null), launcher)
        val media = image.mediaViewModel as NativeImageMediaViewModel
        // Only 40 of the view's 100 pixel rows are inside the clipping parent.
        val (clip, view) = showClipped(visibleHeight = 40)
        media.onViewAttached(view)
        // Rendering is reported by hand, since main.png is not served.
        media.onImageRendered()
        idle()
        assertEquals(emptyList<String>(), events) // rendered, but only 40% visible

        // 60 of 100 rows is more than half, so the impression fires during the idle inside resize.
        resize(clip, 60)
        assertEquals(listOf("impression"), events)
        // Detaching, reattaching and rendering again must not report a second impression.
        media.onViewDetached()
        media.onViewAttached(view)
        media.onImageRendered()
        idle()
        assertEquals(listOf("impression"), events)
        assertNotNull(server.awaitRequest("/imp"))
        // Sleeps 200 ms of wall time after the first /imp ping so that any second ping would be
        // recorded before the count.
        Thread.sleep(200)
        assertEquals(1, server.requests.count { it.path == "/imp" })

        events.clear()
        val video = viewModel(
            NativeAdAsset.Media.Video(
                1, "$base/video.mp4", null, FileResource.Streaming("$base/video.mp4", FileContentType.Video),
                AdVideoTracking(emptyMap()), VideoMetadata(null, null, null), VideoPreloadStrategy.Streaming,
            ),
            launcher,
        ).mediaViewModel as NativeVideoMediaViewModel
        // The streamed video URL is not served either; the test drives playback through
        // onPlayerProgress.
        val (videoClip, videoView) = showClipped(visibleHeight = 40)
        video.onViewAttached(videoView)
        idle()
        // At 40% visible the video's UI state reports not visible; at 60% it does.
        assertFalse(video.uiState.value.isVisible)
        resize(videoClip, 60)
        assertTrue(video.uiState.value.isVisible)
        video.onPlayerProgress(PlaybackProgress(0, 1_000))
        assertEquals(emptyList<String>(), events) // playing, but not yet advanced
        // The impression comes by the update at 200 at the latest; the test does not pin which of
        // these two updates triggers it.
        video.onPlayerProgress(PlaybackProgress(100, 1_000))
        video.onPlayerProgress(PlaybackProgress(200, 1_000))
        assertEquals(listOf("impression"), events)
    }

    @Test
    fun clicksReachTheListenerTrackersAndLinkPrivacyOnlyItsPage() {
        val ad = viewModel(NativeAdAsset.Media.Image(1, "$base/main.png", null), launcher)
        // Privacy only launches the privacy page: events holds no "clicked" from it.
        ad.onAdElementClick(AdnClickElement.Privacy)
        assertEquals(listOf("launch $PRIVACY_POLICY_URL"), events)
        ad.onAdElementClick(AdnClickElement.Custom("badge"))
        // drop(1) skips the privacy launch; a custom element gives the listener's click, then the
        // launcher opening clickThroughUrl.
        assertEquals(listOf("clicked", "launch https://advertiser.example"), events.drop(1))
        assertNotNull(server.awaitRequest("/click"))

        events.clear()
        val withoutLauncher = viewModel(NativeAdAsset.Media.Image(1, "$base/main.png", null), launcher = null)
        // With no launcher, clickThroughUrl is opened as an activity intent, which Robolectric
        // records on the activity.
        withoutLauncher.onAdElementClick(AdnClickElement.Cta)
        assertEquals(listOf("clicked"), events)
        assertEquals(Uri.parse("https://advertiser.example"), shadowOf(activity).nextStartedActivity.data)
    }

    private fun viewModel(media: NativeAdAsset.Media, launcher: AdnInAppBrowserLauncher?): NativeAdViewModel {
        // mainMedia reuses the asset, and iconMedia is null so only one media view model exists.
        val ad = NativeAdEntity(
            assets = listOf(media),
            impressionTrackers = listOf("$base/imp"),
            clickTrackerLinks = listOf("$base/click"),
            mainMedia = media,
            iconMedia = null,
            extra = BidExtra("bid-1", null, 1.0, "cr-1", "camp-1"),
            clickThroughUrl = "https://advertiser.example",
            adMeasurementVerificationResources = emptyList(),
        )
        val module = SdkInjector.sdkModule
        // The listener is set after construction; listener and launcher are properties initialized
        // with the test instance, so they exist before any test runs.
        return module.nativeAdViewModel(activity, ad, launcher, module.createDiagnosticReporter())
            .also { it.listener = listener }
    }

    /** A 100x100 view inside a parent that shows only its top [visibleHeight] pixels. */
    private fun showClipped(visibleHeight: Int): Pair<FrameLayout, View> {
        // The view asks for 100x100, but its parent is only visibleHeight tall, so the rest falls
        // outside the parent.
        val view = View(activity)
        val clip = FrameLayout(activity).apply { addView(view, 100, 100) }
        activity.setContentView(FrameLayout(activity).apply { addView(clip, 100, visibleHeight) })
        idle()
        return clip to view
    }

    private fun resize(clip: FrameLayout, visibleHeight: Int) {
        // New layout params trigger a fresh layout pass, which idle() runs along with any
        // visibility work posted for it.
        clip.layoutParams = FrameLayout.LayoutParams(100, visibleHeight)
        idle()
    }

    /**
     * Moves the main looper clock 500 ms, so timed work scheduled within that span also runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private val listener = object : AdnNativeAdListener {
        // Loading is not exercised here, because ads are built directly, so load callbacks are
        // ignored.
        override fun onAdLoaded(adInfo: AdnAdInfo) = Unit
        override fun onAdLoadFailed(error: String) = Unit
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
    }

    private val launcher = object : AdnInAppBrowserLauncher {
        // Records the URL instead of opening a browser.
        override fun launch(url: String) { events += "launch $url" }
    }
}
