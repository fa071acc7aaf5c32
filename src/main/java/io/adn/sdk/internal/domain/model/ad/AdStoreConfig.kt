package io.adn.sdk.internal.domain.model.ad

/**
 * The store overlay: shown after [delay] seconds when [enabled]; [dismissable] lets the user
 * close it.
 */
data class AdStoreConfig(
    val enabled: Boolean = false,
    val delay: Double = -1.0,
    val dismissable: Boolean = true,
)
