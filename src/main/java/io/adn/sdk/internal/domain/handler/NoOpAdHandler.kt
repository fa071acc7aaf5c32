/*
 * Implements both the fullscreen and the native ad interfaces with empty bodies, so the app can
 * call load, show or render without any effect or callback.
 */
package io.adn.sdk.internal.domain.handler

import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdScope
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * Handed out for ads asked for before the SDK is initialized: every call does nothing.
 */
internal class NoOpAdHandler : AdnFullscreenAd, AdnNativeAd {
    override fun setListener(listener: AdnFullscreenAdListener) = Unit

    override fun setListener(listener: AdnNativeAdListener) = Unit

    override fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher) = Unit

    override fun load() = Unit

    override fun show() = Unit

    /**
     * NativeAdHandler gives the same null before a successful load, so callers handle both cases
     * alike.
     */
    override fun render(interactionHandler: AdnNativeInteractionHandler): AdnNativeAdScope? = null
}
