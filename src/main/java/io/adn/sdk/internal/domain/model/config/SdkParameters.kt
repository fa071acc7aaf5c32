package io.adn.sdk.internal.domain.model.config

/**
 * Parameters the publisher sets through `setSdkParameter`; see SdkConfigDataSource for the keys.
 */
internal class SdkParameters {
    var isSelfAttributionTrackingEnabled: Boolean = false
    /**
     * Defaults to Enabled, the same value TcfMode.from falls back to.
     */
    var tcfMode: TcfMode = TcfMode.Enabled
}
