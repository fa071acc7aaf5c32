package io.adn.sdk.internal.domain.model.privacy

/**
 * The device's advertising identifiers as read from Play services; the app set values are null
 * when the app set service cannot be reached.
 */
internal data class AdvertisingInfo(
    val advertisingId: String?,
    val limitAdTrackingEnabled: Boolean?,
    val appSetId: String?,
    val appSetIdScope: Int?,
)

/**
 * Tracking authorization in the values of the iOS status it stands in for: 0 not determined (no
 * advertising info), 2 denied (limit ad tracking on), 3 authorized.
 */
internal fun AdvertisingInfo?.authorizationStatus(): Int =
    when (this?.limitAdTrackingEnabled) {
        /**
         * A null receiver and an unknown limit-ad-tracking flag both give 0, so missing info
         * counts as not determined.
         */
        null -> 0
        true -> 2
        false -> 3
    }
