package io.adn.sdk.internal.domain.model.ad

/**
 * A parsed VAST ad: its creatives in document order, impression trackers and extensions.
 */
internal data class VastAdEntity(
    val creatives: List<VastCreative>,
    val impressionTracking: List<String>,
    val extensions: List<VastExtension>,
)
