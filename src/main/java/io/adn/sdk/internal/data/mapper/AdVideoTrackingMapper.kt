package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.model.ad.VastTracking

/**
 * Groups a linear creative's tracking URLs by event name, keeping their order.
 */
internal fun List<VastTracking>.mapToAdVideoTracking(): AdVideoTracking =
    AdVideoTracking(groupBy(keySelector = { it.event }, valueTransform = { it.url }))
