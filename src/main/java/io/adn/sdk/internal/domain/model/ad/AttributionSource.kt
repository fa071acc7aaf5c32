package io.adn.sdk.internal.domain.model.ad

/**
 * Where the app install came from.
 */
internal sealed class AttributionSource {
    /** No referrer could be read (no Play Store service, or it failed). */
    object Unknown : AttributionSource()

    /** The Play install referrer. */
    data class InstallReferrer(
        val referrer: String,
        val referrerClickTimestampSeconds: Long,
        val installBeginTimestampSeconds: Long,
        val googlePlayInstant: Boolean,
    ) : AttributionSource()
}
