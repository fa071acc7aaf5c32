/*
 * Parses hand-written VAST with VastParser and checks what mapToBidResponse and mapToFullscreenAd
 * make of it and of the screen configs. The map helper always pairs the parsed VAST with an
 * interstitial bid response, so each test varies only the creatives and the screen list.
 */
package io.adn.sdk.internal.data.mapper

import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.data.dto.AdConfigDto
import io.adn.sdk.internal.data.dto.BidResponseDto
import io.adn.sdk.internal.data.dto.CreativeConfigDto
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ui.CloseButtonType
import io.adn.sdk.publisher.AdnAdPlacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The fullscreen load rules: per-screen config, resource priority, last-scene close, preload strategy. */
@RunWith(AndroidJUnit4::class)
class FullscreenAdRulesTest {

    @Test
    fun onlyTheFirstScreenTakesItsLoadingStrategyAndAGivenCloseDelayWinsOverTheScreensDefault() {
        val screens = listOf(CreativeConfigDto(als = "1"), CreativeConfigDto(als = "0", cbde = "7"))
        val config = mapToBidResponse(AdnAdPlacement.REWARDED, bid(screens)).adConfig
        // Both come out DownloadOnly: the second screen's als of "0" does not change its own.
        assertEquals(
            listOf(LoadingStrategy.DownloadOnly, LoadingStrategy.DownloadOnly),
            config.creativesConfig.map { it.loadingStrategy },
        )
        // The first screen, lacking cbde, gets the rewarded default for index 0; the second keeps
        // its 7.
        assertEquals(
            listOf(LayoutConfigDefaults.closeDelay(AdnAdPlacement.REWARDED, 0), 7),
            config.creativesConfig.map { it.closeConfig.delay },
        )
    }

    @Test
    fun lowestPriorityResourceWinsAndLastGoToStoreCloseBecomesCross() {
        // The first companion has no priority on either resource and maps to HTML; the second
        // gives its image priority 0 and maps to that image despite also having HTML.
        val scenes = map(
            companion("""<StaticResource>https://cdn.example/a.png</StaticResource><HTMLResource>&lt;p&gt;</HTMLResource>"""),
            companion("""<StaticResource priority="0">https://cdn.example/b.png</StaticResource><HTMLResource>x</HTMLResource>"""),
            screens = listOf(CreativeConfigDto(cbt = "3"), CreativeConfigDto(cbt = "3")),
        )
        assertTrue(scenes[0] is FullscreenAdScene.Html)
        assertEquals("https://cdn.example/b.png", (scenes[1] as FullscreenAdScene.Image).url)
        // Both screens ask for GoToStore with cbt "3", yet the last scene's close becomes
        // SimpleCross.
        assertEquals(
            listOf(CloseButtonType.GoToStore, CloseButtonType.SimpleCross),
            scenes.map { it.config.closeConfig.type },
        )
    }

    @Test
    fun preloadStrategyFollowsTheMediaFileDelivery() {
        // The delivery attribute is written only when non-null, so the third case has none and
        // still maps to Download.
        val strategies = listOf("streaming", "progressive", null).map { delivery ->
            val linear = """<Linear><MediaFiles><MediaFile ${delivery?.let { "delivery=\"$it\"" } ?: ""}>
                https://cdn.example/v.mp4</MediaFile></MediaFiles></Linear>"""
            (map(linear, screens = emptyList()).single() as FullscreenAdScene.Video).preloadStrategy
        }
        assertEquals(
            listOf(VideoPreloadStrategy.Streaming, VideoPreloadStrategy.Download, VideoPreloadStrategy.Download),
            strategies,
        )
    }

    /**
     * The adm is empty; map parses the VAST itself and hands it to the mapper.
     */
    private fun bid(screens: List<CreativeConfigDto>) = BidResponseDto(adm = "", adc = AdConfigDto(ecdm = null, s = screens))

    private fun companion(resources: String) = "<CompanionAds><Companion>$resources</Companion></CompanionAds>"

    /**
     * Each creative string gets its own Creative element, all under one InLine ad.
     */
    private fun map(vararg creatives: String, screens: List<CreativeConfigDto>): List<FullscreenAdScene> {
        val vast = VastParser().parse(
            "<VAST><Ad><InLine><Creatives>${creatives.joinToString("") { "<Creative>$it</Creative>" }}</Creatives></InLine></Ad></VAST>"
        )
        return mapToFullscreenAd(vast, mapToBidResponse(AdnAdPlacement.INTERSTITIAL, bid(screens))).scenes
    }
}
