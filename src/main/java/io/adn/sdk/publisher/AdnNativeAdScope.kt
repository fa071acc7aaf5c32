/*
 * Pairs the ad's content with its interaction handler, which stays private, so layout code can
 * still report clicks.
 */
package io.adn.sdk.publisher

public class AdnNativeAdScope(
    public val renderingInfo: AdnNativeAdRenderer,
    private val interactionHandler: AdnNativeInteractionHandler,
) {
    public fun notifyAdElementClicked(clickedElement: AdnClickElement) {
        interactionHandler.notifyClick(clickedElement)
    }
}
