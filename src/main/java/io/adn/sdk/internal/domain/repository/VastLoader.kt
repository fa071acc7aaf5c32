package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.VastAdEntity

/**
 * Turns ad markup into a VAST ad; the markup is VAST XML or a URL to fetch it from.
 */
internal interface VastLoader {
    /**
     * A failed fetch or parse comes back as a failed Result.
     */
    suspend fun load(markup: String): Result<VastAdEntity>
}
