package io.adn.sdk.internal.domain.repository

import android.util.DisplayMetrics

/**
 * The device's display metrics (size in pixels, density).
 */
internal interface DeviceMetricsRepository {
    /**
     * Sizes in physical pixels; divide by density for dp, e.g. 1080 / 2.625 ≈ 411.
     */
    val displayMetrics: DisplayMetrics
}
