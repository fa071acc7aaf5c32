/*
 * Receives a native ad's load result, with its AdnAdInfo on success, then later events.
 */
package io.adn.sdk.publisher

public interface AdnNativeAdListener {
    public fun onAdLoaded(adInfo: AdnAdInfo)

    public fun onAdLoadFailed(error: String)

    public fun onAdImpression()

    public fun onAdClicked()
}
