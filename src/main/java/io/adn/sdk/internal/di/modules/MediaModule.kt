/*
 * Exposes a factory for player cache data sources and a factory for streaming video players.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.streaming.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory

internal interface MediaModule {
    val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory

    val streamingVideoPlayerFactory: StreamingVideoPlayerFactory
}
