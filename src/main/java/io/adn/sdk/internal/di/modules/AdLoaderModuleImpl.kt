/*
 * Builds the ad loading graph on first use, with each loader held in a lazy property so it is
 * created once per module instance and then shared. Dependencies from outside this module, such as
 * the remote data source, storage and metrics repositories, the JSON instance and the player cache
 * factory, are read from SdkInjector.sdkModule inside each initializer, so that module must be
 * ready before any property here is first read. fileLoader and videoLoader are reused by both the
 * fullscreen scene loader and the native loader, and vastAdLoader feeds both the fullscreen and
 * native loaders.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.data.repository.AdFileLoaderImpl
import io.adn.sdk.internal.data.repository.AdVideoLoader
import io.adn.sdk.internal.data.repository.FirstChunkSizeCalculatorImpl
import io.adn.sdk.internal.data.repository.FullscreenAdLoaderImpl
import io.adn.sdk.internal.data.repository.FullscreenAdSceneLoaderImpl
import io.adn.sdk.internal.data.repository.NativeAdLoaderImpl
import io.adn.sdk.internal.data.repository.VastLoaderImpl
import io.adn.sdk.internal.data.repository.streaming.StreamingVideoLoader
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FirstChunkSizeCalculator
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

internal class AdLoaderModuleImpl : AdLoaderModule {

    override val fileLoader: AdFileLoader by lazy {
        SdkInjector.sdkModule.run {
            AdFileLoaderImpl(
                remoteDataSource,
                storageRepository,
                assetDownloadMetricsRepository
            )
        }
    }

    private val vastParser by lazy {
        VastParser()
    }

    override val vastAdLoader: VastLoader by lazy {
        SdkInjector.sdkModule.run {
            VastLoaderImpl(
                vastParser,
                remoteDataSource
            )
        }
    }

    override val fullscreenSceneLoader: FullscreenAdSceneLoader by lazy {
        // videoLoader is declared further down, but the delegates only run on first access after
        // construction, so declaration order does not matter here.
        FullscreenAdSceneLoaderImpl(
            fileLoader,
            videoLoader
        )
    }

    override val fullscreenAdLoader: FullscreenAdLoader by lazy {
        FullscreenAdLoaderImpl(
            vastAdLoader,
            fullscreenSceneLoader
        )
    }

    private val firstChunkSizeCalculator: FirstChunkSizeCalculator by lazy {
        FirstChunkSizeCalculatorImpl()
    }

    private val streamingVideoLoader: StreamingVideoLoader by lazy {
        SdkInjector.sdkModule.run {
            StreamingVideoLoader(
                playerCacheDataSourceFactory,
                firstChunkSizeCalculator
            )
        }
    }

    /**
     * Combines the plain file loader with the streaming loader, which itself wraps the sdk
     * module's player cache factory and a first chunk size calculator.
     */
    private val videoLoader: AdVideoLoader by lazy {
        SdkInjector.sdkModule.run {
            AdVideoLoader(
                fileLoader,
                streamingVideoLoader
            )
        }
    }

    override val nativeAdLoader: NativeAdLoader by lazy {
        SdkInjector.sdkModule.run {
            // A new AdJsonParser is built for this loader from the sdk module's json rather than
            // taken from a shared property.
            NativeAdLoaderImpl(
                AdJsonParser(json),
                vastAdLoader,
                fileLoader,
                videoLoader
            )
        }
    }
}
