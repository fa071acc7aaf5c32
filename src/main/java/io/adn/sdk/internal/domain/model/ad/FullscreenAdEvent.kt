package io.adn.sdk.internal.domain.model.ad

/**
 * Events of a shown fullscreen ad, passed on to the publisher's listener.
 */
internal sealed interface FullscreenAdEvent {
    data object Impression : FullscreenAdEvent
    data object ClickThrough : FullscreenAdEvent
    /**
     * Ends the handler's event collection, so later events of that display are not passed on.
     */
    data class Dismiss(val origin: DismissOrigin) : FullscreenAdEvent
}
