/*
 * The three ad formats; requests and diagnostics carry the lowercase name.
 */
package io.adn.sdk.publisher

public enum class AdnAdPlacement {
    INTERSTITIAL,
    REWARDED,
    NATIVE,
}
