package io.adn.sdk.internal.thirdparty.omsdk.omid

import com.iab.omid.library.adnsdk.adsession.AdSessionConfiguration
import com.iab.omid.library.adnsdk.adsession.CreativeType
import com.iab.omid.library.adnsdk.adsession.ImpressionType
import com.iab.omid.library.adnsdk.adsession.Owner
import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * Sessions for a native display (image) ad: the SDK reports the viewable impression, there are
 * no media events.
 */
internal class OmidNativeSessionProvider(
    storageRepository: StorageRepository,
) : OmidSessionProvider(storageRepository) {
    /**
     * Native code reports the viewable impression. The media events owner is NONE because an image
     * has no playback. The verification scripts are not isolated.
     */
    override fun configuration(): AdSessionConfiguration =
        AdSessionConfiguration.createAdSessionConfiguration(
            CreativeType.NATIVE_DISPLAY,
            ImpressionType.VIEWABLE,
            Owner.NATIVE,
            Owner.NONE,
            false,
        )
}
