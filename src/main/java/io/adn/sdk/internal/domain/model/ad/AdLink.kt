package io.adn.sdk.internal.domain.model.ad

/**
 * Where a click leads and which trackers it fires.
 */
internal sealed class AdLink {
    /**
     * Nullable, since the VAST creative's click-through URL may be absent.
     */
    abstract val url: String?

    /**
     * [trackings] are the creative's click trackers; [redirectionTrackers] fire when the link is
     * opened.
     */
    data class Fullscreen(
        override val url: String?,
        val trackings: List<String>,
        val redirectionTrackers: List<String>,
    ) : AdLink()
}
