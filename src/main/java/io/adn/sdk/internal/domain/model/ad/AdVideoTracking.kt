package io.adn.sdk.internal.domain.model.ad

/**
 * Video event trackers keyed by VAST event name ("start", "firstQuartile", "midpoint",
 * "thirdQuartile", "complete", "mute", "unmute", "pause", "resume").
 */
internal data class AdVideoTracking(val events: Map<String, List<String>>)
