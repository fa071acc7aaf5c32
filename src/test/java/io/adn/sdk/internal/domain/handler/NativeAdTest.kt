/*
 * Loads one image and one video native ad end to end from an AdServerStub that serves files from a
 * temp folder, then renders each into a ComponentActivity and checks the ordered strings the
 * listener and launcher append to events. The bid response, assets and VAST are written into that
 * folder before each load. The main looper is driven by hand: show swaps the activity's content
 * and records the decor view, and settle idles the looper and draws that view until a condition
 * holds.
 */
package io.adn.sdk.internal.domain.handler

import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.core.view.children
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting.draw
import io.adn.sdk.testing.SdkTesting.initializeSdk
import java.io.File
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** An image and a video native ad load from the ad server stand-in, render, are seen and clicked. */
@RunWith(AndroidJUnit4::class)
class NativeAdTest {
    /**
     * A new folder for each test instance; serveBytes writes everything the stub serves under it.
     */
    private val folder: File = Files.createTempDirectory("adserver").toFile()
    /**
     * Started as the field initializes and set as the SDK endpoint, so it is up before
     * initializeSdk; tearDown stops it.
     */
    private val server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
    private val base = server.baseUrl
    /**
     * Listener and launcher calls in arrival order; assertions compare exact lists, so an extra or
     * reordered callback fails them.
     */
    private val events = mutableListOf<String>()
    /**
     * The view that settle draws each round; while null, settle only idles the looper.
     */
    private var screen: View? = null

    @After
    fun tearDown() = server.stop()

    @Test
    fun imageAndVideoNativeAdsLoadRenderAndReachTheApp() {
        serveBytes("main.png", PNG)
        serveBytes("icon.png", PNG)
        serve("video.mp4", "video bytes")
        serve("omid/android/1.5.2/omsdk-v1.js", "var omid = {};")
        serve("v1/bid/native", bid(markup(IMAGE_ASSETS, link = true)))
        assertEquals("success", initializeSdk())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

        val imageAd = SdkManager.getNativeAdInstance(activity, listener, launcher)
        // Before load there is nothing to render, so render gives null instead of a scope.
        assertNull(imageAd.render(AdnNativeInteractionHandler()))
        imageAd.load()
        settle { events.isNotEmpty() }
        // Built from the bid: id bid-1, crid cr-1, cid camp-1 and price 2.5, with creative type
        // image.
        assertEquals(listOf("loaded bid-1 cr-1 image camp-1 2.5"), events)
        val handler = AdnNativeInteractionHandler()
        val scope = imageAd.render(handler)!!
        with(scope.renderingInfo) {
            assertEquals("Title" to "Body", title to body)
            assertEquals("Brand" to "Install", advertiser to callToAction)
            // Asset 7 has no data type, so it is reached only through customData; an id with no
            // asset, 99, gives an empty string.
            assertEquals("custom" to "", customData(7) to customData(99))
            // From the main image's w and h: 1200 / 600 = 2.0.
            assertEquals(1200f / 600f, aspectRatio, 0.001f)
            // By the time the ad reports loaded, the icon is a local file and no longer the stub
            // URL.
            assertEquals("file", iconUri.scheme)
            assertEquals("file", customMedia(8).scheme)
            val cta = View(activity)
            handler.addClickableView(AdnClickElement.Cta, cta)
            show(activity, mainMediaView, privacyView, cta)
            settle { "impression" in events }
            assertNotNull(server.awaitRequest("/imp"))
            cta.performClick()
        }
        // drop(1) skips the loaded entry; the click reaches the listener before the launcher gets
        // the link URL.
        assertEquals(listOf("impression", "clicked", "launch https://advertiser.example/landing"), events.drop(1))
        assertNotNull(server.awaitRequest("/click"))

        // The same activity and handler are reused; clearing events lets the video half assert
        // from an empty list.
        events.clear()
        serve("vast.xml", VAST.replace("BASE", base))
        // With link = false, JSONObject.put with null removes the url key, so the click-through
        // must come from the VAST.
        serve("v1/bid/native", bid(markup("""[{"id": 1, "title": {"text": "Video"}}, {"id": 2, "video": {"vasttag": "$base/vast.xml"}}]""", link = false)))
        val videoAd = SdkManager.getNativeAdInstance(activity, listener, launcher)
        videoAd.load()
        settle { events.isNotEmpty() }
        assertEquals(listOf("loaded bid-1 cr-1 video camp-1 2.5"), events)
        assertNotNull(server.awaitRequest("/video.mp4"))
        val videoScope = videoAd.render(handler)!!
        show(activity, videoScope.renderingInfo.mainMediaView, videoScope.renderingInfo.privacyView)
        // Robolectric's VideoView never prepares by itself; the platform's prepare step is made to
        // happen, and the play asked for while the ad became visible starts the player.
        val videoView = videoScope.renderingInfo.mainMediaView.findVideoView()!!
        val path = shadowOf(videoView).videoPath
        // The video fails to decode three seconds in.
        val media = ShadowMediaPlayer.MediaInfo(15_000, 0).apply { scheduleErrorAtOffset(3_000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0) }
        // Registered for the exact path the VideoView holds: 15 000 ms long, prepared with no
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media)
        // A separate player on that path is handed to the listener the VideoView holds, as the
        // platform would after preparing.
        val player = MediaPlayer().apply { setDataSource(path); prepare() }
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        settle { "impression" in events }
        // Nothing in the test calls start, so playback was started by the SDK's prepared handling.
        assertTrue(player.isPlaying)
        assertNotNull(server.awaitRequest("/vimp"))
        videoScope.notifyAdElementClicked(AdnClickElement.MainMedia)
        assertEquals(listOf("impression", "clicked", "launch https://store.example/app"), events.drop(1))
        assertNotNull(server.awaitRequest("/vclick"))

        // The playback error reaches the ad: once it is hidden, its show is reported as failed.
        sdkConfigsDataSource.setRemoteInitConfig(RemoteInitConfig(diagnosticEnabled = true))
        // settle advances the looper clock past the 3 s error offset, in at most 100 rounds of 50
        // ms.
        settle { shadowOf(player).state == ShadowMediaPlayer.State.ERROR }
        // With no views the content becomes an empty layout, detaching the ad's views so it counts
        // as hidden.
        show(activity)
        assertNotNull(server.awaitRequest("/v1/events") { "\"status\":\"failure\"" in it.body && "AssetRenderingError" in it.body })
    }

    /**
     * Load failures are recorded too, so a failed load shows up as a mismatched list.
     */
    private val listener = object : AdnNativeAdListener {
        override fun onAdLoaded(adInfo: AdnAdInfo) {
            events += with(adInfo) { "loaded $adId $creativeId $creativeType $campaignId $revenue" }
        }
        override fun onAdLoadFailed(error: String) { events += "failed $error" }
        override fun onAdImpression() { events += "impression" }
        override fun onAdClicked() { events += "clicked" }
    }

    /**
     * Records the URL without opening anything, so each click's destination can be asserted.
     */
    private val launcher = object : AdnInAppBrowserLauncher {
        override fun launch(url: String) { events += "launch $url" }
    }

    /**
     * Depth-first: the view itself first, then each child in order; the first VideoView found is
     * returned, or null if there is none.
     */
    private fun View.findVideoView(): VideoView? =
        this as? VideoView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findVideoView() }

    /**
     * Each call replaces all content with a new FrameLayout, sizes every view at 300 x 150 px, and
     * runs the looper for 500 ms so layout and attach callbacks happen.
     */
    private fun show(activity: ComponentActivity, vararg views: View) {
        activity.setContentView(FrameLayout(activity).apply { views.forEach { addView(it, 300, 150) } })
        screen = activity.window.decorView
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** Runs the main looper, advancing its clock and drawing the screen, until [condition] holds (about 5 s at most). */
    private fun settle(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            screen?.let(::draw)
            if (condition()) return
            Thread.sleep(50)
        }
    }

    private fun serve(path: String, content: String) = serveBytes(path, content.toByteArray())

    /**
     * Parent directories are created so nested paths work; writing an existing path overwrites it,
     * and the video half relies on that for v1/bid/native.
     */
    private fun serveBytes(path: String, content: ByteArray) =
        File(folder, path).apply { parentFile!!.mkdirs() }.writeBytes(content)

    private fun bid(adm: String) = JSONObject()
        .put("adm", adm).put("id", "bid-1").put("price", 2.5).put("crid", "cr-1").put("cid", "camp-1").toString()

    /**
     * The impression and click trackers point at the stub, so they show up as /imp and /click
     * requests.
     */
    private fun markup(assets: String, link: Boolean) = JSONObject().put(
        "native",
        JSONObject()
            .put("assets", JSONArray(assets.replace("BASE", base)))
            .put("link", JSONObject().put("url", if (link) "https://advertiser.example/landing" else null).put("clicktrackers", JSONArray().put("$base/click")))
            .put("imptrackers", JSONArray().put("$base/imp"))
            .put("eventtrackers", JSONArray().put(JSONObject().put("event", 555).put("method", 2).put("url", "$base/verify.js"))),
    ).toString()
}

/**
 * The same bytes are served for both the main image and the icon.
 */
private val PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

/**
 * BASE becomes the stub URL; data types 2, 1 and 12 come back as body, advertiser and call to
 * action.
 */
private const val IMAGE_ASSETS = """[
    {"id": 1, "title": {"text": "Title"}},
    {"id": 2, "img": {"type": 3, "url": "BASE/main.png", "w": 1200, "h": 600}},
    {"id": 3, "img": {"type": 1, "url": "BASE/icon.png"}},
    {"id": 4, "data": {"type": 2, "value": "Body"}},
    {"id": 5, "data": {"type": 1, "value": "Brand"}},
    {"id": 6, "data": {"type": 12, "value": "Install"}},
    {"id": 7, "data": {"value": "custom"}},
    {"id": 8, "img": {"url": "BASE/icon.png"}}
]"""

/**
 * BASE is replaced before serving; the trackers are asserted as /vimp and /vclick, and the
 * ClickThrough is the launched URL.
 */
private const val VAST = """<VAST version="4.1"><Ad id="ad-1"><InLine>
  <Impression>BASE/vimp</Impression>
  <Creatives><Creative id="video"><Linear>
    <Duration>00:00:15</Duration>
    <TrackingEvents><Tracking event="start">BASE/start</Tracking></TrackingEvents>
    <VideoClicks><ClickThrough>https://store.example/app</ClickThrough><ClickTracking>BASE/vclick</ClickTracking></VideoClicks>
    <MediaFiles><MediaFile delivery="progressive" type="video/mp4">BASE/video.mp4</MediaFile></MediaFiles>
  </Linear></Creative></Creatives>
</InLine></Ad></VAST>"""
