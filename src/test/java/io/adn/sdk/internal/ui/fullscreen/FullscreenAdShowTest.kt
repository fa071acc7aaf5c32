/*
 * Drives a fullscreen interstitial end to end against a local AdServerStub. setUp writes one PNG
 * and two WAV files into the served folder, points the SDK at the server and initializes the SDK.
 * The first test loads the ad through SdkManager from a bid file and shows it. It builds the
 * started FullscreenAdActivity from the host's recorded intent, then taps close and the screen
 * centre, checking scene-close pings, the impression, the click-through intent, player release and
 * the listener's callback order. The second test builds the view model directly from a VAST whose
 * image is missing and closes scenes through their view models. Every wait on the looper or server
 * is bounded in time.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.CreativeConfigDto
import io.adn.sdk.internal.data.mapper.mapToBidResponse
import io.adn.sdk.internal.data.mapper.mapToFullscreenAd
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** An interstitial loaded through SdkManager is shown, tapped and closed scene by scene; unready scenes are skipped. */
@RunWith(AndroidJUnit4::class)
class FullscreenAdShowTest {
    /**
     * Created afresh in setUp for each test and stopped in tearDown; it answers a path with the
     * matching file under folder, else 404 for a GET.
     */
    private lateinit var server: AdServerStub
    private lateinit var folder: File
    /**
     * A getter rather than a stored value, because server is only assigned in setUp; vast() reads
     * it, so vast() must not run before setUp.
     */
    private val base get() = server.baseUrl

    @Before
    fun setUp() {
        // A new served folder per test: folder/v1/bid/interstitial, for example, answers the
        // request path /v1/bid/interstitial.
        folder = Files.createTempDirectory("adserver").toFile()
        // Only image.png is written; missing.png, used by the second test, never is, so a GET for
        // it gets 404.
        File(folder, "image.png").writeBytes(Base64.getDecoder().decode(PNG))
        // Both video URLs serve the same WAV bytes, which the server labels video/mp4 from the
        // .mp4 extension.
        listOf("video.mp4", "stream.mp4").forEach { File(folder, it).writeBytes(wav()) }
        // The endpoint property is set here, before initializeSdk on the next line, so the SDK's
        // requests in this test reach this server.
        server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
        // initializeSdk reads the callback's answer right after SdkManager.initialize returns, so
        // this passes only if success is reported synchronously.
        assertEquals("success", SdkTesting.initializeSdk())
    }

    /**
     * stop() also clears the endpoint property while it still points at this server.
     */
    @After
    fun tearDown() = server.stop()

    @Test
    fun userTapsClickThroughAndCloseEachSceneUntilTheAdIsDismissed() {
        // Five configs, one per scene that vast() declares: video, stream, image, end card and
        // last image.
        val screens = JSONArray(List(5) { JSONObject().put("cbde", "0") }) // each scene closable at once
        // mkdirs is needed because the folder is new in each test; the bid JSON carries the VAST
        // as adm and the scene configs under adc.s.
        File(folder, "v1/bid").apply { mkdirs() }.resolve("interstitial")
            .writeText(JSONObject().put("adm", vast("image.png")).put("adc", JSONObject().put("s", screens)).toString())
        // Robolectric records activities started from this host instead of launching them; the
        // test reads them back with nextStartedActivity.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        // Each callback appends to events, so the final assertion checks both which callbacks ran
        // and their order.
        val ad = SdkManager.getFullscreenAdInstance(AdnAdPlacement.INTERSTITIAL, host, object : AdnFullscreenAdListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdLoadFailed(error: String) { events += "failed $error" }
            override fun onAdImpression() { events += "impression" }
            override fun onAdClicked() { events += "clicked" }
            override fun onAdDismissed() { events += "dismissed" }
        })
        ad.load()
        // Ends on the first callback of any kind; a load failure also ends the wait and then shows
        // up in the final list comparison.
        assertTrue(SdkTesting.waitUntil { events.isNotEmpty() })
        // Baseline count of live ExoPlayer playback threads, taken before any scene creates a
        // player and compared again once the video scenes are closed.
        val players = playerThreads()
        ad.show()
        idle()
        // Consumes the intent that show() started and sets up the fullscreen activity by hand; the
        // next nextStartedActivity call then returns the click-through intent.
        val activity = Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val screen = activity.get().window.decorView

        // Closes the first scene, the file video; its ping carries skipped=false because the user
        // closed it.
        tapClose(screen)
        assertNotNull(server.awaitRequest("/scene-close") { it.query == "id=video-scene&skipped=false" })
        // 25 frames at 50 ms of looper time each move the clock 1.25 s, past the 1 s fade into the
        // stream scene.
        crossFade(screen)
        tapClose(screen)
        assertNotNull(server.awaitRequest("/scene-close") { it.query == "id=stream-scene&skipped=false" })
        // The image scene's own screen reports the impression once its image is drawn.
        idleUntil { SdkTesting.draw(screen); "impression" in events }
        // Each closed video scene's player, file or stream, is released once its scene has faded out.
        idleUntil { SdkTesting.draw(screen); playerThreads() == players }
        // The screen centre lands on the image scene, whose click-through is LINK and whose click
        // tracker is /click.
        tap(screen, screen.width / 2f, screen.height / 2f)
        assertNotNull(server.awaitRequest("/click"))
        assertEquals(LINK, shadowOf(host).nextStartedActivity.dataString)
        // Closes the image scene; as the second test shows, the end card then comes up as an
        // overlay above the last image.
        tapClose(screen)
        // Closes the end card.
        tapClose(screen)
        // The last image takes the screen from the end card shown over it.
        crossFade(screen)
        tapClose(screen)
        // Closing the fifth scene, the last image, finishes the activity.
        assertTrue(activity.get().isFinishing)

        // Exactly one impression and one click, dismissed last, and no failed entry.
        assertEquals(listOf("loaded", "impression", "clicked", "dismissed"), events)
        // awaitRequest also matches requests already recorded, so a ping sent earlier in the test
        // still counts.
        assertNotNull(server.awaitRequest("/scene-close") { it.query == "id=end-card&skipped=false" })
        // Counts only the requests recorded so far: the VAST Impression URL was pinged once even
        // though the screen was drawn many times.
        assertEquals(1, server.requests.count { it.path == "/impression" })
    }

    @Test
    fun closeSkipsUnreadyScenesAndTheActivityGoingAwayDismissesOnce() {
        val screens = List(3) { CreativeConfigDto(cbde = "0") }
        // The bid is built from DTOs and the VAST is parsed on the next line, so this test makes
        // no bid request and adm can stay empty.
        val bid = mapToBidResponse(AdnAdPlacement.INTERSTITIAL, BidResponseDto(adm = "", adc = AdConfigDto(ecdm = null, s = screens)))
        // The image scene points at missing.png, which the server answers with 404; the test
        // expects scene 2 to end in Failure.
        val ad = mapToFullscreenAd(VastParser().parse(vast("missing.png")), bid)
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Built straight from the SDK module, with no SdkManager and no publisher listener; events
        // are read from adEvent instead.
        val viewModel = SdkInjector.sdkModule.fullscreenAdViewModel(host, ad, SdkInjector.sdkModule.createDiagnosticReporter())
        val events = mutableListOf<FullscreenAdEvent>()
        // UNDISPATCHED runs the collector on this thread up to its first suspension, so it is
        // subscribed before show() can emit.
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            viewModel.adEvent.collect { events += it }
        }
        viewModel.show(host)
        idle()
        // Built from the intent show() started, so the activity can be destroyed at the end;
        // scenes are driven through their view models, not by taps.
        val activity = Robolectric.buildActivity(FullscreenAdActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Indexed in VAST order: 0 video, 1 stream, 2 image, 3 end card, 4 last image.
        val scenes = viewModel.sceneViewModels
        // Waits until every scene has left Progress, so the next assertion sees the image scene's
        // final state rather than a load still running.
        idleUntil { scenes.all { it.renderingState() != RenderingState.Progress } }
        assertTrue(scenes[2].renderingState() is RenderingState.Failure)

        scenes[0].onClose(false)
        // Closing scene 1 passes over the failed scene 2 straight to the end card, so the image
        // scene reports skipped=true.
        scenes[1].onClose(false)
        assertEquals(3, viewModel.uiState.value.overlaySceneIndex) // the end card shows over the last full scene
        assertNotNull(server.awaitRequest("/scene-close") { it.query == "id=image-scene&skipped=true" })
        // A full scene after the end card replaces it: no overlay is left on top.
        scenes[3].onClose(false)
        // Scene 4 is now active, and an overlay index of -1 means that no overlay is shown.
        assertEquals(listOf(4, -1), viewModel.uiState.value.run { listOf(activeSceneIndex, overlaySceneIndex) })

        // The activity is torn down first and the view model is told afterwards; the one-element
        // list shows a single System dismissal.
        activity.pause().stop().destroy()
        viewModel.onActivityDestroyed()
        idle()
        assertEquals(listOf<FullscreenAdEvent>(FullscreenAdEvent.Dismiss(DismissOrigin.System)), events)
    }

    /** Taps where the ad config puts the close button: the top-right corner, 25 dp in. */
    private fun tapClose(screen: View) = (25 * screen.resources.displayMetrics.density).let { tap(screen, screen.width - it, it) }

    /**
     * Sends a DOWN and then an UP at the same point, both with an eventTime 50 ms after downTime,
     * and recycles each event after dispatch; idle() then lets the click handlers and the work
     * they post run.
     */
    private fun tap(screen: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            MotionEvent.obtain(time, time + 50, action, x, y, 0).apply { screen.dispatchTouchEvent(this) }.recycle()
        }
        idle()
    }

    /** A VAST ad with a video scene, a streamed video scene, an image scene, an HTML end card and a last image. */
    private fun vast(image: String) = """<VAST version="4.1"><Ad id="ad-1"><InLine>
          <Impression>$base/impression</Impression>
          <Creatives>
            <Creative id="video-scene"><Linear><Duration>00:00:01</Duration>
              <MediaFiles><MediaFile delivery="progressive" type="video/mp4">$base/video.mp4</MediaFile></MediaFiles></Linear></Creative>
            <Creative id="stream-scene"><Linear><Duration>00:00:01</Duration>
              <MediaFiles><MediaFile delivery="streaming" type="video/mp4">$base/stream.mp4</MediaFile></MediaFiles></Linear></Creative>
            <Creative id="companions"><CompanionAds>
              <Companion id="image-scene"><StaticResource creativeType="image/png">$base/$image</StaticResource>
                <CompanionClickThrough>$LINK</CompanionClickThrough><CompanionClickTracking>$base/click</CompanionClickTracking></Companion>
              <Companion id="end-card" renderingMode="end-card"><HTMLResource><![CDATA[<html><body>Install</body></html>]]></HTMLResource></Companion>
              <Companion id="last-image"><StaticResource creativeType="image/png">$base/image.png</StaticResource></Companion>
            </CompanionAds></Creative>
          </Creatives>
          <Extensions><Extension type="sceneClose"><CustomTracking>
            <Tracking event="close"><![CDATA[$base/scene-close?id=[SCENE_ID]&skipped=[SKIPPED]]]></Tracking>
          </CustomTracking></Extension></Extensions>
        </InLine></Ad></VAST>"""

    /** Draws the screen through the 1 s cross-fade from one full scene to the next. */
    private fun crossFade(screen: View) = repeat(25) { SdkTesting.draw(screen); idle() }

    /** ExoPlayer's playback threads still running: each lives until its player is released. */
    private fun playerThreads() = Thread.getAllStackTraces().keys.count { it.name == "ExoPlayer:Playback" && it.isAlive }

    /** Runs the main looper, moving its clock so frames and timed work run too. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Uses wall-clock time and throws IllegalStateException("timed out") after 10 s. Each round
     * moves the main looper 50 ms, then sleeps 10 ms so background threads such as players and
     * HTTP calls can advance.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            idle()
            Thread.sleep(10)
        }
    }

    /** Half a second of silent 8 kHz mono PCM in a WAV file, which ExoPlayer plays under Robolectric. */
    private fun wav(): ByteArray {
        // 8,000 zero bytes of 16-bit samples make 4,000 samples; at 8,000 samples per second that
        // is 0.5 s of silence.
        val data = ByteArray(8_000)
        // The 44-byte little-endian RIFF/WAVE header; the RIFF size is the file size minus 8, so
        // 44 + 8,000 − 8 = 36 + 8,000.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray())
            // fmt chunk: size 16, format 1 (PCM), 1 channel, 8,000 Hz, byte rate 16,000 (8,000 × 1
            // channel × 2 bytes), block align 2, 16 bits per sample.
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data.size)
        }
        // The header's backing array is exactly 44 bytes and fully written, so copying it whole
        // adds no padding.
        return ByteArrayOutputStream().apply { write(header.array()); write(data) }.toByteArray()
    }

    private companion object {
        /**
         * The click-through target, compared with the data of the intent that the click starts.
         */
        const val LINK = "https://advertiser.example/app"
        /**
         * Base64 PNG bytes that setUp writes as image.png.
         */
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
