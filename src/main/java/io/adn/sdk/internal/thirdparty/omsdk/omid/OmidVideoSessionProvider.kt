/*
 * Supplies the video-specific parts of a measurement session. It gives a native-owned video
 * configuration for the shared createSession path, and VAST properties derived from the ad's
 * measurement configuration, which describe the media that the session's media events refer to.
 */
package io.adn.sdk.internal.thirdparty.omsdk.omid

import com.iab.omid.library.adnsdk.adsession.AdSessionConfiguration
import com.iab.omid.library.adnsdk.adsession.CreativeType
import com.iab.omid.library.adnsdk.adsession.ImpressionType
import com.iab.omid.library.adnsdk.adsession.Owner
import com.iab.omid.library.adnsdk.adsession.media.Position
import com.iab.omid.library.adnsdk.adsession.media.VastProperties
import io.adn.sdk.internal.domain.repository.StorageRepository
import io.adn.sdk.internal.thirdparty.omsdk.model.AdMeasurementConfiguration

/**
 * Sessions for a video ad: the SDK reports the impression and the media events of an
 * auto-playing standalone video.
 */
internal class OmidVideoSessionProvider(
    storageRepository: StorageRepository,
    private val config: AdMeasurementConfiguration,
) : OmidSessionProvider(storageRepository) {
    /**
     * Arguments in order: creative type, impression type, impression owner, media-events owner,
     * and false for isolating verification scripts.
     */
    override fun configuration(): AdSessionConfiguration =
        AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.VIDEO,
            ImpressionType.VIEWABLE,
            Owner.NATIVE,
            Owner.NATIVE,
            false,
        )

    /**
     * isSkippable picks the factory. For example, isSkippable true with skipOffsetSeconds 5 gives
     * skippable media with a 5-second offset; when isSkippable is false, skipOffsetSeconds is
     * ignored. The true argument marks autoplay in both branches.
     */
    fun vastProperties(): VastProperties =
        if (config.isSkippable) {
            VastProperties.createVastPropertiesForSkippableMedia(config.skipOffsetSeconds, true, Position.STANDALONE)
        } else {
            VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
        }
}
