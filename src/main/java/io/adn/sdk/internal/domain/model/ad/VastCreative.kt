package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.model.VideoMetadata

/**
 * A VAST creative: a linear (video) creative or a companion (image/HTML) creative.
 */
internal sealed class VastCreative {
    abstract val id: String
    /**
     * May be null when the creative has no click-through. clickTracking holds the creative's click
     * trackers, which AdLink.Fullscreen carries as trackings.
     */
    abstract val clickThroughUrl: String?
    abstract val clickTracking: List<String>

    /**
     * [deliveryMode] is the media file's delivery attribute ("progressive" or "streaming").
     */
    data class Linear(
        override val id: String,
        val mediaFileUrl: String,
        val deliveryMode: String?,
        override val clickThroughUrl: String?,
        override val clickTracking: List<String>,
        val tracking: List<VastTracking>,
        val videoMetadata: VideoMetadata,
    ) : VastCreative()

    /**
     * [type] is the companion's adType, e.g. "end-card".
     */
    data class Companion(
        override val id: String,
        val type: String?,
        val resources: List<VastResource>,
        override val clickThroughUrl: String?,
        override val clickTracking: List<String>,
    ) : VastCreative()
}

/**
 * One VAST tracking element: the event name and the URL to call.
 */
internal data class VastTracking(val event: String, val url: String)
