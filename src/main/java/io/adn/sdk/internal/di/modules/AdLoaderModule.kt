package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.repository.VastLoader

/**
 * Module responsible for providing the ad loaders.
 */
internal interface AdLoaderModule {
    val fileLoader: AdFileLoader

    val vastAdLoader: VastLoader

    val fullscreenSceneLoader: FullscreenAdSceneLoader

    /**
     * Callers hand this to UseCaseModule.loadFullscreenAdUseCase, which takes the loader as an
     * argument.
     */
    val fullscreenAdLoader: FullscreenAdLoader

    /**
     * Callers hand this to the native metadata and assets use cases.
     */
    val nativeAdLoader: NativeAdLoader
}
