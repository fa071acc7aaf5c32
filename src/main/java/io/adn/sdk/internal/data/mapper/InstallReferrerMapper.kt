/*
 * Turns Play Install Referrer details into the attribution source model, copying the timestamps
 * and the instant flag as given.
 */
package io.adn.sdk.internal.data.mapper

import com.android.installreferrer.api.ReferrerDetails
import io.adn.sdk.internal.domain.model.ad.AttributionSource

/**
 * A null referrer string becomes empty.
 */
internal fun ReferrerDetails.mapToInstallReferrerAttributionSource(): AttributionSource =
    AttributionSource.InstallReferrer(
        referrer = installReferrer.orEmpty(),
        referrerClickTimestampSeconds = referrerClickTimestampSeconds,
        installBeginTimestampSeconds = installBeginTimestampSeconds,
        googlePlayInstant = googlePlayInstantParam,
    )
