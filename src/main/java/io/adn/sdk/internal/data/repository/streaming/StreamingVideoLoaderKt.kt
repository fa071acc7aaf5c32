package io.adn.sdk.internal.data.repository.streaming

import kotlin.time.Duration.Companion.seconds

/**
 * Measured in bytes, which is 500 KB.
 */
private const val DEFAULT_CHUNK_SIZE = 500_000L

/**
 * Measured in milliseconds.
 */
private const val PRIORITY_WAIT_DELAY = 2_000L // 2 sec
private val PRELOAD_TIMEOUT = 120.seconds
