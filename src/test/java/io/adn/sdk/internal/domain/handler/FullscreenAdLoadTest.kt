/*
 * Loads interstitial and rewarded ads end to end: the AdServerStub answers each path with the file
 * written at that path under a temporary folder, the SDK is initialized, and each SdkManager ad
 * instance reports through its listener. The test checks the bid request, which media land in the
 * storage cache, and the error text of each failing load.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.stubs.adserver.AdServerStub
import io.adn.sdk.testing.SdkTesting.initializeSdk
import io.adn.sdk.testing.SdkTesting.waitUntil
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** Fullscreen ads load from the ad server stand-in through SdkManager. */
@RunWith(AndroidJUnit4::class)
class FullscreenAdLoadTest {
    /**
     * Set up per test instance, so each test starts its own server on a fresh folder.
     */
    private val folder: File = Files.createTempDirectory("adserver").toFile()
    private val server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
    private val base = server.baseUrl

    @After
    fun tearDown() = server.stop()

    @Test
    fun interstitialAndRewardedLoadAndBadAdsFail() {
        serve("video.mp4", "progressive video bytes")
        serve("stream.mp4", "streamed video bytes")
        serve("image.png", "png bytes")
        serve("icon.png", "icon bytes")
        // The rewarded bid's adm is this file's URL rather than inline XML, and its CompanionAds
        // is empty.
        serve("rewarded.xml", vast("streaming", "$base/stream.mp4", companions = ""))
        serve("v1/bid/interstitial", bid(vast("progressive", "$base/video.mp4", COMPANIONS.replace("BASE", base))))
        serve("v1/bid/rewarded", bid("$base/rewarded.xml"))
        assertEquals("success", initializeSdk())

        assertEquals("loaded", load(AdnAdPlacement.INTERSTITIAL))
        val bidRequest = JSONObject(server.awaitRequest("/v1/bid/interstitial")!!.body)
        assertEquals("interstitial", bidRequest.getString("placement"))
        assertTrue(bidRequest.getString("bid_token").isNotEmpty())
        val storage = SdkInjector.sdkModule.storageRepository
        // The progressive video, the image companion and the promoted app's icon are all stored
        // during load.
        assertTrue(storage.getCacheFile("$base/video.mp4").exists())
        assertTrue(storage.getCacheFile("$base/image.png").exists())
        assertTrue(storage.getCacheFile("$base/icon.png").exists())

        assertEquals("loaded", load(AdnAdPlacement.REWARDED))
        assertNotNull(server.awaitRequest("/rewarded.xml"))
        assertNotNull(server.awaitRequest("/stream.mp4"))
        // The streamed video is requested during load but not stored in the cache.
        assertFalse(storage.getCacheFile("$base/stream.mp4").exists())

        // A companion with no resource fails the load, whereas the rewarded ad's empty
        // CompanionAds did not.
        serve("v1/bid/interstitial", bid(vast("progressive", "$base/video.mp4", "<Companion id=\"empty\"/>")))
        assertEquals("failed: NoCompanionCreativesError", load(AdnAdPlacement.INTERSTITIAL))
        serve("v1/bid/interstitial", bid("<VAST version=\"4.1\"></VAST>"))
        assertEquals("failed: No InLine ad", load(AdnAdPlacement.INTERSTITIAL))
        // A bid without adm fails; only the prefix of the error is checked.
        serve("v1/bid/rewarded", "{\"price\": 1.0}")
        assertTrue(load(AdnAdPlacement.REWARDED).startsWith("failed"))
        // With no bid file left, the load fails as NoFillError.
        File(folder, "v1/bid/rewarded").delete()
        assertEquals("failed: NoFillError", load(AdnAdPlacement.REWARDED))
    }

    /**
     * Each call makes a new Robolectric activity and ad instance and waits for either load
     * callback; on a timeout it returns "no answer", which fails the caller's check.
     */
    private fun load(placement: AdnAdPlacement): String {
        var answer: String? = null
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val ad = SdkManager.getFullscreenAdInstance(placement, activity, object : AdnFullscreenAdListener {
            override fun onAdLoaded() { answer = "loaded" }
            override fun onAdLoadFailed(error: String) { answer = "failed: $error" }
            override fun onAdImpression() = Unit
            override fun onAdClicked() = Unit
            override fun onAdDismissed() = Unit
        })
        ad.load()
        waitUntil { answer != null }
        return answer ?: "no answer"
    }

    /**
     * Parent directories are created, so nested paths such as v1/bid/interstitial can be served.
     */
    private fun serve(path: String, content: String) =
        File(folder, path).apply { parentFile!!.mkdirs() }.writeText(content)

    /**
     * promotedApp's icon URL is the only reference to icon.png, which is why that file is
     * downloaded; adc carries one screen config.
     */
    private fun bid(adm: String) = JSONObject()
        .put("adm", adm).put("id", "bid-1").put("price", 2.5).put("crid", "cr-1").put("cid", "camp-1").put("sor", "0")
        .put("promotedApp", JSONObject().put("name", "Game").put("icon", "$base/icon.png"))
        .put("adc", JSONObject().put("ecdm", "0").put("s", org.json.JSONArray().put(JSONObject().put("cbt", "1"))))
        .toString()

    /**
     * One InLine ad: a 15 s linear video with start and click tracking and one MediaFile of the
     * given delivery and URL, a creative wrapping the given companions, and a sceneClose close
     * tracker.
     */
    private fun vast(delivery: String, mediaUrl: String, companions: String) = """
        <VAST version="4.1"><Ad id="ad-1"><InLine>
          <Impression><![CDATA[$base/impression]]></Impression>
          <Creatives>
            <Creative id="video"><Linear>
              <Duration>00:00:15</Duration>
              <TrackingEvents><Tracking event="start">$base/start</Tracking></TrackingEvents>
              <VideoClicks><ClickThrough>https://store.example/app</ClickThrough><ClickTracking>$base/click</ClickTracking></VideoClicks>
              <MediaFiles><MediaFile delivery="$delivery" type="video/mp4" bitrate="400">$mediaUrl</MediaFile></MediaFiles>
            </Linear></Creative>
            <Creative id="companions"><CompanionAds>$companions</CompanionAds></Creative>
          </Creatives>
          <Extensions><Extension type="sceneClose"><CustomTracking><Tracking event="close">$base/close</Tracking></CustomTracking></Extension></Extensions>
        </InLine></Ad></VAST>
    """.trimIndent()
}

/**
 * BASE is swapped for the server's base URL where the interstitial bid is built; the end card's
 * HTML sits in CDATA so it stays text inside the XML.
 */
private const val COMPANIONS = """
    <Companion id="image"><StaticResource creativeType="image/png">BASE/image.png</StaticResource>
      <CompanionClickThrough>https://store.example/app</CompanionClickThrough></Companion>
    <Companion id="end" renderingMode="end-card"><HTMLResource><![CDATA[<html><body>End card</body></html>]]></HTMLResource></Companion>
"""
