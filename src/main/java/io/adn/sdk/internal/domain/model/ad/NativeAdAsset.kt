package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy

/**
 * One asset of a native ad's markup, under the id the markup gives it. [Media] is the main image
 * or video; [Image] is any other picture (the icon, custom media), kept apart from the main media
 * so that only the main media is measured and tracked; [Title] and [Data] carry text.
 */
internal sealed interface NativeAdAsset {
    val id: Int

    data class Title(override val id: Int, val text: String) : NativeAdAsset

    /**
     * type is the markup's data type: 1 advertiser, 2 body, 12 call to action; others are custom.
     */
    data class Data(override val id: Int, val type: Int?, val value: String) : NativeAdAsset

    /**
     * type is the markup's image type (1 is the icon); resource is set once the file is loaded.
     */
    data class Image(
        override val id: Int,
        val type: Int?,
        val url: String,
        val resource: FileResource.Local? = null,
    ) : NativeAdAsset

    /**
     * Media.Image shares its name with NativeAdAsset.Image, so qualify them where both are in
     * scope. Video's resource is any FileResource, not only Local, because it may stay a stream.
     */
    sealed interface Media : NativeAdAsset {
        val url: String

        /** width / height, or null when the markup gives no size */
        val aspectRatio: Float?

        data class Image(
            override val id: Int,
            override val url: String,
            override val aspectRatio: Float?,
            val resource: FileResource.Local? = null,
        ) : Media

        /**
         * Built from the VAST the markup points to; resource streams from url until the assets are
         * loaded, then is what the video loader chose (a file or a stream).
         */
        data class Video(
            override val id: Int,
            override val url: String,
            override val aspectRatio: Float?,
            val resource: FileResource,
            val tracking: AdVideoTracking,
            val metadata: VideoMetadata,
            val preloadStrategy: VideoPreloadStrategy,
        ) : Media
    }
}
