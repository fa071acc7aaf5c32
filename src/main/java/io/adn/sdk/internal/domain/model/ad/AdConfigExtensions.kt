/*
 * Resolves the creative configuration for an index, falling back to a built-in default when the
 * index is outside the configured list.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.publisher.AdnAdPlacement

fun AdConfig.getCreativeConfigOrDefault(placement: AdnAdPlacement, index: Int): AdCreativeConfig =
    if (index >= 0 && index < creativesConfig.size) {
        // For a valid index the stored entry is returned unchanged, and the placement is ignored.
        creativesConfig[index]
    } else {
        // For an index out of range, such as 3 with two entries or -1, a fresh default keeps that
        // index, while its close delay and loading strategy still depend on placement and index.
        AdCreativeConfig(
            index = index,
            automaticImpression = true,
            closeConfig = AdCloseConfig(delay = LayoutConfigDefaults.closeDelay(placement, index)),
            muteConfig = AdMuteConfig(),
            privacyConfig = AdPrivacyConfig(),
            ctaConfig = AdCtaConfig(),
            progressConfig = AdProgressConfig(),
            storeConfig = AdStoreConfig(),
            redirectionStrategy = LayoutConfigDefaults.REDIRECTION_STRATEGY,
            loadingStrategy = LayoutConfigDefaults.loadingStrategy(index),
            offsetBannerAd = false
        )
    }
