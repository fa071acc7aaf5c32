/*
 * Exposes the display metrics of the given context's resources, read again on every access and
 * never cached.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import android.util.DisplayMetrics
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository

internal class DeviceMetricsRepositoryImpl(
    private val context: Context,
) : DeviceMetricsRepository {
    override val displayMetrics: DisplayMetrics
        get() = context.resources.displayMetrics
}
