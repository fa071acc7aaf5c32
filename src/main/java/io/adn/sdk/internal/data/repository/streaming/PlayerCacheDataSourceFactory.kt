package io.adn.sdk.internal.data.repository.streaming

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource

/**
 * Factory for creating [CacheDataSource.Factory] instances.
 *
 * A [CacheDataSource.Factory] wraps an upstream [DataSource.Factory] (HTTP, file, etc.)
 * with a local cache layer. Each call to [create] creates a new factory instance
 * bound to the shared cache (provided by [PlayerCacheProvider]).
 *
 * @property cacheProvider Provides the shared [com.google.android.exoplayer2.upstream.cache.Cache]
 */
internal class PlayerCacheDataSourceFactory(private val cacheProvider: PlayerCacheProvider) {
    /**
     * Built once per instance and shared by every factory that create returns.
     */
    private val upstreamFactory: DataSource.Factory by lazy {
        // Cross-protocol redirects are allowed, so an http to https hop (or the reverse) is
        // followed rather than failing.
        DefaultHttpDataSource.Factory()
            .setUserAgent(USER_AGENT)
            .setConnectTimeoutMs(CONNECT_TIMEOUT_MS)
            .setReadTimeoutMs(READ_TIMEOUT_MS)
            .setAllowCrossProtocolRedirects(true)
    }

    /**
     * Create a new [CacheDataSource.Factory] with the shared cache.
     *
     * Each call creates a new factory but all factories wrap the same cache instance.
     *
     * @return Cache data source factory, ready to be passed to a media source factory
     */
    fun create(): CacheDataSource.Factory =
        CacheDataSource.Factory()
            .setCache(cacheProvider.getOrCreate())
            .setUpstreamDataSourceFactory(upstreamFactory)
            // Block reads while the cache key is locked.
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
}

/**
 * Logging tag for [PlayerCacheDataSourceFactory] operations.
 */
private const val TAG = "PlayerCacheDataSourceFactory"

/**
 * HTTP User-Agent header for video requests.
 */
private const val USER_AGENT = "ADN-SDK"

/**
 * Connection timeout for HTTP requests (milliseconds).
 *
 * Maximum time to wait when establishing a connection to the video host.
 */
private const val CONNECT_TIMEOUT_MS = 30_000

/**
 * Read timeout for HTTP requests (milliseconds).
 *
 * Maximum time to wait for response data once connected.
 */
private const val READ_TIMEOUT_MS = 60_000
