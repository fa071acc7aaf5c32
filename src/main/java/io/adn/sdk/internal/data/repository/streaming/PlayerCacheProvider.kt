package io.adn.sdk.internal.data.repository.streaming

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * Lazy singleton provider for video player caching.
 *
 * Ensures exactly one [SimpleCache] instance is created and reused for all players.
 *
 * Configuration:
 * - Storage: [cacheDir]
 * - Strategy: Least Recently Used (LRU) eviction
 * - Capacity: [maxCacheSizeBytes]
 *
 * Thread safety: Double-checked locking with volatile cache field.
 *
 * @property context Context for the cache database provider
 * @property cacheDir Cache storage directory
 * @property maxCacheSizeBytes Maximum cache capacity in bytes
 */
internal class PlayerCacheProvider(
    private val context: Context,
    private val cacheDir: File,
    private val maxCacheSizeBytes: Long,
) {
    /**
     * Volatile makes a cache published by one thread visible to others on the unlocked fast path.
     */
    @Volatile
    private var cache: SimpleCache? = null

    /**
     * Get or create the shared video cache instance.
     *
     * Lazily initializes the cache on first call using double-checked locking.
     * Subsequent calls return the cached instance immediately.
     *
     * @return Shared [Cache] instance for video data caching
     */
    fun getOrCreate(): Cache {
        // The second null check under the lock stops two racing threads from each building a
        // SimpleCache over the same directory.
        return cache ?: synchronized(this) {
            cache ?: createCache().also { cache = it }
        }
    }

    /**
     * Create a new [SimpleCache] instance with LRU eviction policy.
     *
     * @return Configured media cache instance
     */
    private fun createCache(): SimpleCache {
        // A failing mkdirs is ignored here, so any directory problem surfaces from the SimpleCache
        // constructor.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs()
        }
        // SimpleCache allows only one instance per directory in a process, which is why this is
        // reached at most once per provider.
        return SimpleCache(
            cacheDir,
            LeastRecentlyUsedCacheEvictor(maxCacheSizeBytes),
            StandaloneDatabaseProvider(context),
        )
    }
}
