/*
 * Models the three kinds of scene a fullscreen ad is made of: video, image and HTML. Each kind has
 * its own config subtype, a click link and an optional promoted app. Defaults are computed at
 * construction: a video's mute state is read from the SDK config, and every scene gets a fresh
 * uuid. A copy made with copy keeps both unless they are passed explicitly.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy

/**
 * One screen of a fullscreen ad; [index] is its position in the ad and [uuid] identifies it in
 * the UI.
 */
internal sealed class FullscreenAdScene {
    /**
     * Reported as scene_index in the scene-level diagnostic events.
     */
    abstract val index: Int
    /**
     * Reported as scene_id in diagnostics, and it may repeat across scenes, unlike uuid.
     */
    abstract val id: String
    /**
     * This is random on each construction, so two scenes built with the same id still differ here.
     */
    abstract val uuid: String
    abstract val link: AdLink.Fullscreen
    /**
     * Each subclass narrows this to its own config type.
     */
    abstract val config: FullscreenAdSceneConfig
    abstract val promotedApp: AdPromotedApp?
    abstract val isLastScene: Boolean

    /**
     * [isMute] starts from the publisher's muted setting at load time.
     */
    data class Video(
        override val index: Int,
        override val id: String,
        val url: String,
        val preloadStrategy: VideoPreloadStrategy,
        override val link: AdLink.Fullscreen,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig.Video,
        val tracking: AdVideoTracking,
        val metadata: VideoMetadata,
        override val isLastScene: Boolean,
        val dynamicPlayCtaDelay: Boolean,
        val isMute: Boolean = sdkConfigsDataSource.isAdsMuted,
        override val uuid: String = randomUUID(),
    ) : FullscreenAdScene()

    /**
     * Its picture is a single url.
     */
    data class Image(
        override val index: Int,
        override val id: String,
        val url: String,
        override val isLastScene: Boolean,
        override val link: AdLink.Fullscreen,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig.Image,
        override val uuid: String = randomUUID(),
    ) : FullscreenAdScene()

    /**
     * Unlike the video and image scenes, the markup is a HtmlContent rather than a url, because it
     * may be given inline.
     */
    data class Html(
        override val index: Int,
        override val id: String,
        val content: HtmlContent,
        val isEndCard: Boolean,
        override val link: AdLink.Fullscreen,
        override val isLastScene: Boolean,
        override val promotedApp: AdPromotedApp?,
        override val config: FullscreenAdSceneConfig.Html,
        override val uuid: String = randomUUID(),
    ) : FullscreenAdScene()
}

/**
 * @return "video", "image" or "html"
 */
internal fun FullscreenAdScene.creativeAnalyticsType(): String? =
    when (this) {
        is FullscreenAdScene.Video -> "video"
        is FullscreenAdScene.Image -> "image"
        is FullscreenAdScene.Html -> "html"
    }
