package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.domain.usecase.SyncPrivacyInfoUseCase
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Module responsible for creating use cases; each call returns a new instance.
 */
internal interface UseCaseModule {
    /**
     * The placement is fixed when the use case is created. BidTokenHandler creates it and invokes
     * it once.
     */
    fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase

    /**
     * The caller's reporter is passed in, so load events carry that ad's placement and show time.
     */
    fun loadFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        diagnosticReporter: DiagnosticReporter,
    ): LoadFullscreenAdUseCase

    fun loadNativeAdMetadataUseCase(adLoader: NativeAdLoader): LoadNativeAdMetadataUseCase

    fun loadNativeAdAssetsUseCase(adLoader: NativeAdLoader): LoadNativeAdAssetsUseCase

    /**
     * Takes the caller's reporter for the same reason as loadFullscreenAdUseCase.
     */
    fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter,
    ): FetchBidResponseUseCase

    /**
     * Everything it needs comes from the module itself.
     */
    fun postInitializationUseCase(): PostInitializationUseCase

    fun syncPrivacyInfoUseCase(): SyncPrivacyInfoUseCase
}
