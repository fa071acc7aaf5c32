package io.adn.sdk.internal.common.utils

import java.util.TimeZone

/**
 * Current time as epoch milliseconds (UTC).
 */
internal fun utcNow(): Long = System.currentTimeMillis()

/**
 * Current local time: epoch milliseconds shifted by the device time zone's offset at this moment.
 */
internal fun now(): Long {
    val utc = utcNow()
    // The offset at this instant includes daylight saving. For example, UTC+2 adds 7,200,000 ms.
    return utc + TimeZone.getDefault().getOffset(utc)
}
