/*
 * Runs the whole sample against AdServerStub in one fixed order. Field initializers start the
 * server on a fresh temporary folder before run begins. writeSampleAds puts the interstitial bid,
 * media and VAST files there, and only then is the activity created and started. The host waits
 * for the fullscreen activity the SDK launches and taps through its scenes. It then loads one
 * native ad per media kind, rewriting the native bid file before each load, and finally prints the
 * requests the server recorded. idle and waitFor both advance Robolectric's main looper clock in
 * 50 ms steps and also sleep in real time, so looper tasks and wall-clock waits both move forward.
 */
package io.adn.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.stubs.adserver.AdServerStub
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.time.Duration
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Hosts the example app under Robolectric, as Android would. It starts the ad server
 * stand-in with sample ads of its own, points the SDK at it, runs [ExampleActivity], opens the
 * activity the SDK starts and taps each scene's close button, taps the native ad, and prints every
 * request the stand-in recorded. It asserts nothing and is no test:
 * `mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(AndroidJUnit4::class)
class ExampleApp {
    /**
     * JUnit makes one instance per test method, so each run gets its own empty folder.
     */
    private val folder: File = Files.createTempDirectory("sample-ads").toFile()
    /**
     * Started while the class is constructed, so the SDK endpoint is set before the activity
     * exists.
     */
    private val server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
    /**
     * Substituted for each BASE placeholder and used in every asset URL below.
     */
    private val base = server.baseUrl

    @Test
    fun run() {
        // Written before the activity starts, so the files are in place by the time the SDK asks
        // for them.
        writeSampleAds()
        // setup() drives create, start and resume, so onCreate has already built nativeLayout.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        activity.start()

        // The interstitial: Android starts the activity the SDK asks for; the user closes each scene.
        val intent = waitFor { shadowOf(activity).nextStartedActivity }
        println("[host] starting ${intent?.component?.className}")
        if (intent != null) {
            // Built with the same intent, so its extras reach the new activity; asSubclass throws
            // ClassCastException if the class is not a ComponentActivity.
            val fullscreen = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(ComponentActivity::class.java), intent).setup()
            var scene = 0
            // Ends once the activity is finishing, or after the fifth tap if it never finishes.
            while (!fullscreen.get().isFinishing && scene < 5) {
                idle(Duration.ofMillis(2_500), fullscreen.get().window.decorView) // past the scene's close delay
                // Prefix increment, so the first tap prints scene 1.
                println("[host] user taps close on scene ${++scene}")
                tapClose(fullscreen.get())
                // Lets the tap's effects run before isFinishing is checked again.
                idle(Duration.ofMillis(300))
            }
            idle(Duration.ofSeconds(1))
            // Takes the fullscreen activity through the rest of its lifecycle before the native
            // ads load.
            fullscreen.pause().stop().destroy()
        }

        // Two native ads: one with image media, one with video media.
        for (kind in listOf("image", "video")) {
            // Rewritten before each load, so the second request is answered with the video bid.
            File(folder, "v1/bid/native").writeText(nativeBid(kind))
            println("[host] loading the $kind native ad")
            // Without this, the previous ad's children would satisfy the childCount check below at
            // once.
            activity.nativeLayout.removeAllViews()
            activity.loadNativeAd()
            // takeIf yields null while the layout is empty, which keeps waitFor polling.
            waitFor { activity.nativeLayout.childCount.takeIf { it > 0 } }
            idle(Duration.ofSeconds(2)) // on screen long enough to count as seen
            println("[host] user taps the call to action")
            // Safe call: if nothing rendered, there is no button to click.
            activity.ctaButton?.performClick()
            idle(Duration.ofSeconds(1))
        }

        // Waits half a second of real time before server.requests is read.
        Thread.sleep(500)
        // "?" and the query are added only when the request had a query.
        server.requests.forEach { println("[ad server] ${it.method} ${it.path}${it.query?.let { q -> "?$q" } ?: ""}") }
        server.stop()
    }

    /** Taps the close button where the ad config puts it: the top-right corner, 12 dp in. */
    private fun tapClose(activity: ComponentActivity) {
        val root = activity.window.decorView
        val density = activity.resources.displayMetrics.density
        // 25 dp from the right edge and from the top, in pixels; with density 2.0 and a 1080 px
        // wide window, x = 1030 and y = 50.
        val x = root.width - 25 * density
        val y = 25 * density
        val time = SystemClock.uptimeMillis()
        // A down event and an up event at one point, sharing downTime and eventTime, make up a
        // single tap.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time + 50, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
    }

    /** Lets [duration] of real time pass with the main looper running and [screen] drawn, as on a device. */
    private fun idle(duration: Duration, screen: View? = null) {
        // Measured on the wall clock, not the looper's clock.
        val end = System.currentTimeMillis() + duration.toMillis()
        while (System.currentTimeMillis() < end) {
            // Each pass advances the looper 50 ms and then sleeps 50 ms, so 2.5 s takes about 50
            // passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Bitmap.createBitmap throws for a zero width or height, so the view must already be
            // laid out.
            screen?.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))
            Thread.sleep(50)
        }
    }

    private fun <T> waitFor(value: () -> T?): T? {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // Non-local return from the inline repeat: the first non-null value ends waitFor.
            value()?.let { return it }
            Thread.sleep(30)
        }
        return null
    }

    private fun writeSampleAds() {
        // Named .mp4 to match the MediaFile URLs in both VAST documents, though its bytes are WAV.
        write("media/video.mp4", wav())
        write("media/image.png", PNG)
        write("media/icon.png", PNG)
        write("omid/android/1.5.2/omsdk-v1.js", "var omidSession = {};".toByteArray())
        val interstitial = JSONObject()
            .put("adm", INTERSTITIAL_VAST.replace("BASE", base)).put("id", "sample-bid").put("price", 1.5)
            .put("crid", "sample-creative").put("cid", "sample-campaign")
            .put("promotedApp", JSONObject().put("name", "Sample Game").put("icon", "$base/media/icon.png"))
            // A one-second close delay on each of the three scenes.
            .put("adc", JSONObject().put("s", JSONArray(List(3) { JSONObject().put("cbde", "1") })))
        // The SDK's interstitial bid; the native bid file is written later, once per kind.
        write("v1/bid/interstitial", interstitial.toString().toByteArray())
        // The VAST that the video native bid's vasttag points to.
        write("native/video.xml", NATIVE_VAST.replace("BASE", base).toByteArray())
    }

    private fun nativeBid(kind: String): String {
        // Any kind other than "image" gets video media.
        val media = if (kind == "image") {
            JSONObject().put("id", 2).put("img", JSONObject().put("type", 3).put("url", "$base/media/image.png").put("w", 320).put("h", 180))
        } else {
            JSONObject().put("id", 2).put("video", JSONObject().put("vasttag", "$base/native/video.xml"))
        }
        val assets = JSONArray()
            .put(JSONObject().put("id", 1).put("title", JSONObject().put("text", "Sample $kind ad")))
            .put(media)
            .put(JSONObject().put("id", 3).put("img", JSONObject().put("type", 1).put("url", "$base/media/icon.png")))
            .put(JSONObject().put("id", 4).put("data", JSONObject().put("type", 2).put("value", "A native ad with $kind media")))
            .put(JSONObject().put("id", 5).put("data", JSONObject().put("type", 1).put("value", "Sample Studio")))
            .put(JSONObject().put("id", 6).put("data", JSONObject().put("type", 12).put("value", "Install")))
        // The markup goes under "native" and is turned into a string for adm.
        val markup = JSONObject().put(
            "native",
            JSONObject().put("assets", assets)
                .put("link", JSONObject().put("url", "https://advertiser.example/$kind").put("clicktrackers", JSONArray().put("$base/track/native-click")))
                .put("imptrackers", JSONArray().put("$base/track/native-impression")),
        )
        // adm holds the markup as a string, so the bid JSON carries it as escaped text.
        return JSONObject().put("adm", markup.toString()).put("id", "native-$kind").put("price", 0.8)
            .put("crid", "creative-$kind").put("cid", "sample-campaign").toString()
    }

    /**
     * mkdirs creates missing folders; writeBytes replaces any earlier contents.
     */
    private fun write(path: String, bytes: ByteArray) =
        File(folder, path).apply { parentFile!!.mkdirs() }.writeBytes(bytes)

    /** A short silent WAV: ExoPlayer plays it under Robolectric, which has no video decoders. */
    private fun wav(): ByteArray {
        // 16,000 zero bytes at 8,000 samples a second with 2 bytes per sample give one second of
        // silence, as long as the Duration both VAST documents declare.
        val data = ByteArray(16_000)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size counts everything after its first 8 bytes: 44 − 8 = 36 header bytes
            // plus the data.
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray())
            // fmt chunk: size 16, PCM, one channel, 8,000 Hz, byte rate 16,000 = 8,000 × 2, block
            // align 2, 16 bits per sample.
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data.size)
        }
        return ByteArrayOutputStream().apply { write(header.array()); write(data) }.toByteArray()
    }

    private companion object {
        /**
         * Decoded once when the companion object is initialized, and written as both the image and
         * the icon.
         */
        val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==",
        )

        /**
         * Raw string, so the XML needs no escaping; writeSampleAds replaces each BASE with the
         * server's baseUrl.
         */
        const val INTERSTITIAL_VAST = """<VAST version="4.1"><Ad id="sample-ad"><InLine>
  <Impression><![CDATA[BASE/track/impression]]></Impression>
  <Creatives>
    <Creative id="video-scene"><Linear>
      <Duration>00:00:01</Duration>
      <TrackingEvents><Tracking event="start">BASE/track/start</Tracking><Tracking event="complete">BASE/track/complete</Tracking></TrackingEvents>
      <VideoClicks><ClickThrough>https://advertiser.example/game</ClickThrough><ClickTracking>BASE/track/click</ClickTracking></VideoClicks>
      <MediaFiles><MediaFile delivery="progressive" type="video/mp4">BASE/media/video.mp4</MediaFile></MediaFiles>
    </Linear></Creative>
    <Creative id="companions"><CompanionAds>
      <Companion id="image-scene"><StaticResource creativeType="image/png">BASE/media/image.png</StaticResource>
        <CompanionClickThrough>https://advertiser.example/game</CompanionClickThrough></Companion>
      <Companion id="end-card" renderingMode="end-card"><HTMLResource><![CDATA[<html><body><h1>Sample Game</h1></body></html>]]></HTMLResource></Companion>
    </CompanionAds></Creative>
  </Creatives>
  <Extensions><Extension type="sceneClose"><CustomTracking><Tracking event="close">BASE/track/scene-close</Tracking></CustomTracking></Extension></Extensions>
</InLine></Ad></VAST>"""

        /**
         * Same BASE substitution, for the native video ad fetched through vasttag.
         */
        const val NATIVE_VAST = """<VAST version="4.1"><Ad id="native-video"><InLine>
  <Impression>BASE/track/video-impression</Impression>
  <Creatives><Creative id="native-video"><Linear>
    <Duration>00:00:01</Duration>
    <VideoClicks><ClickThrough>https://advertiser.example/video</ClickThrough><ClickTracking>BASE/track/video-click</ClickTracking></VideoClicks>
    <MediaFiles><MediaFile delivery="progressive" type="video/mp4">BASE/media/video.mp4</MediaFile></MediaFiles>
  </Linear></Creative></Creatives>
</InLine></Ad></VAST>"""
    }
}
