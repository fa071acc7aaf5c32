package io.adn.sdk.internal.domain.model.ad

/**
 * A VAST extension by its type name, with the URLs of its custom tracking events.
 */
internal data class VastExtension(
    val name: String,
    val customEvents: List<String>,
)
