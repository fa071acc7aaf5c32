package io.adn.sdk.internal.ui.fullscreen

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.AdCloseConfig
import io.adn.sdk.internal.domain.model.ad.AdCtaConfig
import io.adn.sdk.internal.domain.model.ad.AdLink
import io.adn.sdk.internal.domain.model.ad.AdMuteConfig
import io.adn.sdk.internal.domain.model.ad.AdOrientation
import io.adn.sdk.internal.domain.model.ad.AdPrivacyConfig
import io.adn.sdk.internal.domain.model.ad.AdProgressConfig
import io.adn.sdk.internal.domain.model.ad.AdStoreConfig
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.BidExtra
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.DisplayMode
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.FullscreenAdSceneConfig
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnClickElement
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 7: a loaded ad (video, image, HTML end card) shown through its view model and FullscreenAdActivity. */
@RunWith(AndroidJUnit4::class)
class FullscreenAdShowTest {
    private lateinit var server: AdServerStub
    private val base get() = server.baseUrl

    @Before
    fun setUp() {
        val folder = Files.createTempDirectory("adserver").toFile()
        File(folder, "image.png").writeBytes(Base64.getDecoder().decode(PNG))
        File(folder, "video.mp4").writeBytes(wav())
        server = AdServerStub.start(folder).apply { useAsSdkEndpoint() }
        assertEquals("success", SdkTesting.initializeSdk())
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun showDrawsEachSceneCloseMovesOnClickTracksAndOpensTheLinkLastCloseDismisses() {
        val shown = show(ad())
        val scenes = shown.viewModel.sceneViewModels
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shown.activity.get().requestedOrientation)
        idleUntil { scenes.all { it.renderingState() != RenderingState.Progress } }
        assertTrue(scenes.all { it.renderingState() == RenderingState.Success })

        // Impression once, however many scenes are displayed.
        scenes.forEach { it.onDisplayed() }
        assertNotNull(server.awaitRequest("/impression"))

        scenes[0].onClose(false)
        assertEquals(1, shown.viewModel.uiState.value.activeSceneIndex)
        assertNotNull(server.awaitRequest("/scene-close") { it.query!!.contains("id=video-scene") })

        scenes[1].onClickThrough(AdnClickElement.MainMedia, ClickPosition(3, 4))
        assertNotNull(server.awaitRequest("/click"))
        val opened = shadowOf(shown.host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(LINK, opened.dataString)

        scenes[1].onClose(false)
        assertEquals(2, shown.viewModel.uiState.value.activeSceneIndex)
        scenes[2].onClose(false)
        idle()
        assertTrue(shown.activity.get().isFinishing)
        shown.activity.pause().stop().destroy()
        idle()

        assertEquals(
            listOf(FullscreenAdEvent.Impression, FullscreenAdEvent.ClickThrough, FullscreenAdEvent.Dismiss(DismissOrigin.User)),
            shown.events,
        )
        assertEquals(1, server.requests.count { it.path == "/impression" })
        assertNotNull(server.awaitRequest("/video/start"))
    }

    @Test
    fun closeSkipsUnreadyScenesAndTheActivityGoingAwayDismissesOnce() {
        val shown = show(ad(imagePath = "missing.png"))
        val scenes = shown.viewModel.sceneViewModels
        idleUntil { scenes.all { it.renderingState() != RenderingState.Progress } }
        assertTrue(scenes[1].renderingState() is RenderingState.Failure)

        scenes[0].onClose(false)
        assertEquals(2, shown.viewModel.uiState.value.activeSceneIndex)
        assertNotNull(server.awaitRequest("/scene-close") { it.query!!.contains("id=image-scene&skipped=true") })

        shown.activity.pause().stop().destroy()
        shown.viewModel.onActivityDestroyed()
        idle()
        assertEquals(listOf<FullscreenAdEvent>(FullscreenAdEvent.Dismiss(DismissOrigin.System)), shown.events)
    }

    private class Shown(
        val host: ComponentActivity,
        val viewModel: FullscreenAdViewModel,
        val activity: ActivityController<FullscreenAdActivity>,
        val events: List<FullscreenAdEvent>,
    )

    private fun show(ad: FullscreenAdEntity): Shown {
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val sdkModule = SdkInjector.sdkModule
        val viewModel = sdkModule.fullscreenAdViewModel(host, ad, sdkModule.createDiagnosticReporter())
        val events = mutableListOf<FullscreenAdEvent>()
        CoroutineScope(Dispatchers.Main).launch(start = CoroutineStart.UNDISPATCHED) {
            viewModel.adEvent.collect { events += it }
        }
        viewModel.show(host)
        idle()
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(FullscreenAdActivity::class.java.name, intent.component?.className)
        return Shown(host, viewModel, Robolectric.buildActivity(FullscreenAdActivity::class.java, intent).setup(), events)
    }

    private fun ad(imagePath: String = "image.png"): FullscreenAdEntity {
        val close = AdCloseConfig(delay = 0)
        fun link() = AdLink.Fullscreen(LINK, listOf("$base/click"), emptyList())
        return FullscreenAdEntity(
            placement = AdnAdPlacement.INTERSTITIAL,
            scenes = listOf(
                FullscreenAdScene.Video(
                    0, "video-scene", "$base/video.mp4", VideoPreloadStrategy.Download, link(), null,
                    FullscreenAdSceneConfig.Video(
                        close, AdPrivacyConfig(), AdStoreConfig(), AdCtaConfig(), RedirectionStrategy.KeepAll,
                        DisplayMode.Push, AdMuteConfig(), autoCloseEnabled = false, AdProgressConfig(),
                    ),
                    AdVideoTracking(mapOf("start" to listOf("$base/video/start"))),
                    VideoMetadata(500, null, null), isLastScene = false, dynamicPlayCtaDelay = false,
                ),
                FullscreenAdScene.Image(
                    1, "image-scene", "$base/$imagePath", isLastScene = false, link(), null,
                    FullscreenAdSceneConfig.Image(
                        close, AdPrivacyConfig(), AdStoreConfig(), AdCtaConfig(enabled = true), DisplayMode.Push,
                        RedirectionStrategy.KeepAll,
                    ),
                ),
                FullscreenAdScene.Html(
                    2, "end-card", HtmlContent.Embedded("<html><body><a href=\"$LINK\">Install</a></body></html>"),
                    isEndCard = true, link(), isLastScene = true, null,
                    FullscreenAdSceneConfig.Html(
                        close, AdPrivacyConfig(), AdStoreConfig(), AdCtaConfig(), RedirectionStrategy.KeepAll,
                        DisplayMode.Push, LoadingStrategy.DownloadAndPreload, loadingCardEnabled = false,
                    ),
                ),
            ),
            impressionTrackers = listOf("$base/impression"),
            sceneCloseTrackers = listOf("$base/scene-close?id=[SCENE_ID]&skipped=[SKIPPED]"),
            extra = BidExtra(null, null, null, null, null),
            orientation = AdOrientation.Portrait,
        )
    }

    /** Runs the main looper, moving its clock so frames and timed work run too. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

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
        val data = ByteArray(8_000)
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + data.size); put("WAVEfmt ".toByteArray())
            putInt(16); putShort(1); putShort(1); putInt(8_000); putInt(16_000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(data.size)
        }
        return ByteArrayOutputStream().apply { write(header.array()); write(data) }.toByteArray()
    }

    private companion object {
        const val LINK = "https://advertiser.example/app"
        const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="
    }
}
