/*
 * Holds a native ad's assets, trackers, media and bid extra data, along with helpers that find
 * assets by type and id and turn media into analytics strings and the public ad info given to
 * publishers. Non-media assets get null from both analytics helpers, and so do images asking for a
 * delivery mode.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementVerificationResource
import io.adn.sdk.publisher.AdnAdInfo

internal data class NativeAdEntity(
    val assets: List<NativeAdAsset>,
    val impressionTrackers: List<String>,
    val clickTrackerLinks: List<String>,
    val mainMedia: NativeAdAsset.Media?,
    val iconMedia: NativeAdAsset.Image?,
    val extra: BidExtra,
    val clickThroughUrl: String?,
    val adMeasurementVerificationResources: List<AdMeasurementVerificationResource>,
)

/**
 * Keeps only assets of type T before matching the id, so an asset with the right id but another
 * type gives null; if ids repeat, the first one in list order wins.
 */
internal inline fun <reified T : NativeAdAsset> NativeAdEntity.getTypedAssetById(id: Int) =
    assets.filterIsInstance<T>().find { it.id == id }

/**
 * @return "image" or "video"
 */
internal fun NativeAdAsset.creativeAnalyticsType(): String? =
    when (this) {
        is NativeAdAsset.Media ->
            when (this) {
                is NativeAdAsset.Media.Image -> "image"
                is NativeAdAsset.Media.Video -> "video"
            }

        else -> null
    }

/**
 * @return "download" or "streaming"
 */
internal fun NativeAdAsset.deliveryAnalyticsMode(): String? =
    when (this) {
        is NativeAdAsset.Media ->
            when (this) {
                is NativeAdAsset.Media.Image -> null
                is NativeAdAsset.Media.Video ->
                    when (this.resource) {
                        is FileResource.Streaming -> "streaming"
                        is FileResource.Local -> "download"
                    }
            }

        else -> null
    }

/**
 * creativeType is null when there is no main media, otherwise "image" or "video".
 */
internal fun NativeAdEntity.toPublicAdInfo(): AdnAdInfo = AdnAdInfo(
    adId = extra.id,
    creativeId = extra.creativeId,
    creativeType = mainMedia?.creativeAnalyticsType(),
    campaignId = extra.campaignId,
    revenue = extra.price,
)

/**
 * Unlike creativeAnalyticsType, the receiver is already Media, so the result is never null.
 */
internal fun NativeAdAsset.Media.toAnalyticsType() =
    when (this) {
        is NativeAdAsset.Media.Image -> "image"
        is NativeAdAsset.Media.Video -> "video"
    }
