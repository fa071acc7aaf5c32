package io.adn.sdk.internal.ui.nativead

/**
 * Told once, when the media has rendered and is seen.
 */
internal interface NativeAdMediaListener {
    /**
     * NativeAdViewModel counts only the first call as an impression and ignores later ones.
     */
    fun onMediaDisplayed()
}
