package io.adn.sdk.publisher

import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * A native ad: [load] fetches and prepares it; [render] hands the app what it draws, and binds
 * the app's [AdnNativeInteractionHandler] so that clicks on its views reach the ad.
 */
public interface AdnNativeAd {
    public fun setListener(listener: AdnNativeAdListener)

    /**
     * Optional: without a launcher, ad and privacy links open outside the app.
     */
    public fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher)

    public fun load()

    /** @return null until the ad has loaded */
    public fun render(interactionHandler: AdnNativeInteractionHandler): AdnNativeAdScope?
}
