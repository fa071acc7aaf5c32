package io.adn.sdk.internal.domain.model.ad

/**
 * Whether an iframe resource is downloaded before display or loaded from its URL.
 */
internal enum class IFrameDelivery {
    DOWNLOAD,
    STREAMING,
}
