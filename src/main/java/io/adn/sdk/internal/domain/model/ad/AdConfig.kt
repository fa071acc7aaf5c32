/*
 * Pairs the per-creative configurations with the end card display mode.
 */
package io.adn.sdk.internal.domain.model.ad

data class AdConfig(
    val creativesConfig: List<AdCreativeConfig>,
    val endCardDisplayMode: DisplayMode
)
