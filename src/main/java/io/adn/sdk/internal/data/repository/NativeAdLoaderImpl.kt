/*
 * Builds a native ad in two steps. loadMetadata parses the bid markup into assets and trackers
 * without downloading any asset files, and loadAssets later gives each image and video asset a
 * loaded resource. A video asset also loads its VAST, whose linear creative supplies the media
 * URL, the video tracking and extra trackers. Both steps derive the main media and the icon again
 * from the asset list, so both point at the current asset copies. Failures come back as a failed
 * Result, not as a thrown exception.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.dto.NativeAdDto
import io.adn.sdk.internal.data.dto.NativeAssetDto
import io.adn.sdk.internal.data.mapper.mapToAdVideoTracking
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.parseNativeAd
import io.adn.sdk.internal.domain.model.VideoPreloadStrategy
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.NativeAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource

/**
 * Numeric codes compared with the markup's image type and with the event and method fields of its
 * event trackers.
 */
private const val IMAGE_TYPE_ICON = 1
private const val IMAGE_TYPE_MAIN = 3
private const val EVENT_TYPE_OMID = 555
private const val EVENT_METHOD_JS = 2

/**
 * The first media asset is the main media and the first icon image the icon. A video's VAST adds
 * its impressions and click trackers to the markup's, and its click-through is used when the
 * markup has no link url.
 */
internal class NativeAdLoaderImpl(
    private val adJsonParser: AdJsonParser,
    private val vastLoader: VastLoader,
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
) : NativeAdLoader {

    override suspend fun loadMetadata(bidResponse: BidResponse): Result<NativeAdEntity> = runCatching {
        val markup = adJsonParser.parseNativeAd(bidResponse.adm)
        val impressionTrackers = markup.imptrackers.toMutableList()
        val clickTrackers = markup.link?.clicktrackers.orEmpty().toMutableList()
        var clickThroughUrl = markup.link?.url
        // mapNotNull drops any markup asset that has none of title, data, image or video.
        val assets = markup.assets.mapNotNull { dto ->
            val video = dto.video ?: return@mapNotNull dto.toAsset()
            // Video assets load their VAST one after another, and a VAST failure fails the whole
            // metadata load.
            val vast = vastLoader.load(video.vasttag).getOrThrow()
            // first() throws when the VAST has no linear creative, which also fails the load; only
            // the first linear creative is used.
            val linear = vast.creatives.filterIsInstance<VastCreative.Linear>().first()
            impressionTrackers += vast.impressionTracking
            clickTrackers += linear.clickTracking
            // The markup's link url wins. The first video's click-through fills it only when it is
            // still null, and later videos cannot replace it.
            clickThroughUrl = clickThroughUrl ?: linear.clickThroughUrl
            // The resource starts as a streaming reference to the media URL until loadAssets
            // replaces it with the video loader's result.
            NativeAdAsset.Media.Video(
                id = dto.id,
                url = linear.mediaFileUrl,
                aspectRatio = aspectRatio(video.w, video.h),
                resource = FileResource.Streaming(linear.mediaFileUrl, FileContentType.Video),
                tracking = linear.tracking.mapToAdVideoTracking(),
                metadata = linear.videoMetadata,
                preloadStrategy = VideoPreloadStrategy.from(linear.deliveryMode),
            )
        }
        NativeAdEntity(
            assets = assets,
            impressionTrackers = impressionTrackers,
            clickTrackerLinks = clickTrackers,
            mainMedia = assets.filterIsInstance<NativeAdAsset.Media>().firstOrNull(),
            iconMedia = assets.icon(),
            extra = bidResponse.bidExtra,
            clickThroughUrl = clickThroughUrl,
            adMeasurementVerificationResources = markup.verificationResources(),
        )
    }

    /**
     * Images are downloaded; a video is downloaded or streamed as its preload strategy says. Any
     * failure fails the whole load.
     */
    override suspend fun loadAssets(ad: NativeAdEntity): Result<NativeAdEntity> = runCatching {
        // Assets are processed in order, one at a time. The first failed download throws out of
        // runCatching, so no updated entity is returned, although files already fetched stay
        // fetched. Titles and data pass through unchanged.
        val assets = ad.assets.map { asset ->
            when (asset) {
                is NativeAdAsset.Image -> asset.copy(resource = loadImage(asset.url))
                is NativeAdAsset.Media.Image -> asset.copy(resource = loadImage(asset.url))
                is NativeAdAsset.Media.Video -> asset.copy(
                    resource = videoLoader.load(asset.url, asset.preloadStrategy, asset.metadata).getOrThrow(),
                )
                else -> asset
            }
        }
        // mainMedia and iconMedia are picked again from the new list, because the old references
        // still hold the unloaded resources.
        ad.copy(
            assets = assets,
            mainMedia = assets.filterIsInstance<NativeAdAsset.Media>().firstOrNull(),
            iconMedia = assets.icon(),
        )
    }

    private suspend fun loadImage(url: String): FileResource.Local =
        fileLoader.loadAdFile(url, FileContentType.Image).getOrThrow()

    /**
     * Main images become Media.Image and never match, so the icon is the first plain image whose
     * type is the icon code.
     */
    private fun List<NativeAdAsset>.icon(): NativeAdAsset.Image? =
        filterIsInstance<NativeAdAsset.Image>().firstOrNull { it.type == IMAGE_TYPE_ICON }

    /**
     * When a DTO has several fields set, title is checked first, then data, then image, and the
     * first one present wins.
     */
    private fun NativeAssetDto.toAsset(): NativeAdAsset? {
        title?.let { return NativeAdAsset.Title(id, it.text) }
        data?.let { return NativeAdAsset.Data(id, it.type, it.value) }
        return img?.let {
            // An image of the main type becomes media with an aspect ratio; every other image
            // stays a plain image that keeps its type.
            if (it.type == IMAGE_TYPE_MAIN) {
                NativeAdAsset.Media.Image(id, it.url, aspectRatio(it.w, it.h))
            } else {
                NativeAdAsset.Image(id, it.type, it.url)
            }
        }
    }

    /**
     * Trackers without a url are dropped, and the vendor key and parameters are null when ext is
     * missing.
     */
    private fun NativeAdDto.verificationResources(): List<AdMeasurementVerificationResource> =
        eventtrackers.filter { it.event == EVENT_TYPE_OMID && it.method == EVENT_METHOD_JS }
            .mapNotNull { tracker ->
                tracker.url?.let {
                    AdMeasurementVerificationResource(
                        vendorKey = tracker.ext?.vendorKey,
                        url = it,
                        parameters = tracker.ext?.verificationParameters,
                    )
                }
            }

    /**
     * Both sides must be positive. For example, 1200 by 628 gives about 1.91, while a zero or
     * missing side gives null.
     */
    private fun aspectRatio(width: Int?, height: Int?): Float? =
        if (width != null && height != null && width > 0 && height > 0) width.toFloat() / height else null
}
