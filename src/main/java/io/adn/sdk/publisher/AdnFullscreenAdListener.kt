/*
 * Receives a fullscreen ad's load result and display events, with failures as error text.
 */
package io.adn.sdk.publisher

public interface AdnFullscreenAdListener {
    public fun onAdLoaded()

    public fun onAdLoadFailed(error: String)

    public fun onAdImpression()

    public fun onAdClicked()

    public fun onAdDismissed()
}
