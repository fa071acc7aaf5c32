/*
 * Creates the media playback dependencies lazily from the sdk module's app context. The streaming
 * player factory passes this module's own playerCacheDataSourceFactory to its PlayerFactory, so
 * players it builds go through the same cache instance this module exposes.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.repository.StreamingVideoPlayerFactoryImpl
import io.adn.sdk.internal.data.repository.streaming.PlayerCacheDataSourceFactory
import io.adn.sdk.internal.data.repository.streaming.PlayerCacheProvider
import io.adn.sdk.internal.data.repository.streaming.PlayerFactory
import io.adn.sdk.internal.data.repository.streaming.PlayerViewFactory
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.StreamingVideoPlayerFactory
import java.io.File

internal class MediaModuleImpl : MediaModule {
    override val playerCacheDataSourceFactory: PlayerCacheDataSourceFactory by lazy {
        SdkInjector.sdkModule.run {
            // Cache files go under a fixed adn_exoplayer_cache folder in the app's cache
            // directory, capped at 100L * 1024 * 1024 = 104,857,600 bytes; the Long literal keeps
            // the product in Long.
            val cacheDir = File(appContext.cacheDir, "adn_exoplayer_cache")
            PlayerCacheDataSourceFactory(
                PlayerCacheProvider(
                    context = appContext,
                    cacheDir = cacheDir,
                    maxCacheSizeBytes = 100L * 1024 * 1024
                )
            )
        }
    }

    override val streamingVideoPlayerFactory: StreamingVideoPlayerFactory by lazy {
        SdkInjector.sdkModule.run {
            StreamingVideoPlayerFactoryImpl(
                playerFactory = PlayerFactory(
                    context = appContext,
                    cacheDataSourceFactory = playerCacheDataSourceFactory
                ),
                playerViewFactory = PlayerViewFactory(
                    context = appContext
                )
            )
        }
    }
}
