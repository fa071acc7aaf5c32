package io.adn.sdk.publisher

/**
 * An interstitial or rewarded ad: [load] fetches a bid and prepares its scenes, [show] opens it
 * once loaded. Results reach the listener.
 */
public interface AdnFullscreenAd {
    public fun setListener(listener: AdnFullscreenAdListener)

    public fun load()

    /**
     * Meant to follow onAdLoaded; the ad opens only once it has loaded.
     */
    public fun show()
}
