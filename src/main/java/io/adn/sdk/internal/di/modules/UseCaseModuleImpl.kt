/*
 * Builds the SDK's use cases on demand, taking shared repositories and helpers from
 * SdkInjector.sdkModule on every call and wrapping them in newly constructed use case objects.
 * Public overrides either take the loader, repository and reporter from the caller or fetch them
 * from the SDK module, while private builders supply the parts of the post-initialization graph.
 * postInitializationUseCase is the largest assembly: it calls each private builder once and shares
 * a single diagnostic reporter between the measurement setup and the post-initialization flow
 * itself. Nothing is cached here, so repeated calls produce separate use case objects over the
 * same sdkModule members.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.FullscreenAdLoader
import io.adn.sdk.internal.domain.repository.NativeAdLoader
import io.adn.sdk.internal.domain.usecase.FetchBidResponseUseCase
import io.adn.sdk.internal.domain.usecase.FetchOmSdkJsUseCase
import io.adn.sdk.internal.domain.usecase.GetBidTokenUseCase
import io.adn.sdk.internal.domain.usecase.InitializeAdMeasurementUseCase
import io.adn.sdk.internal.domain.usecase.LoadFullscreenAdUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdAssetsUseCase
import io.adn.sdk.internal.domain.usecase.LoadNativeAdMetadataUseCase
import io.adn.sdk.internal.domain.usecase.PostInitializationUseCase
import io.adn.sdk.internal.domain.usecase.RefreshRemoteInitConfigForNextSessionUseCase
import io.adn.sdk.internal.domain.usecase.RegisterAppLifecycleObserverUseCase
import io.adn.sdk.internal.domain.usecase.SyncPrivacyInfoUseCase
import io.adn.sdk.internal.domain.usecase.TrackAttributionUseCase
import io.adn.sdk.internal.domain.usecase.TrackSdkSessionUseCase
import io.adn.sdk.internal.thirdparty.omsdk.omid.OmidInitializer
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Implementation of [UseCaseModule] that provides use cases.
 */
internal class UseCaseModuleImpl : UseCaseModule {

    /**
     * Unlike the other public builders, this one gets no reporter from the caller; it obtains one
     * from the SDK module and tags it with the placement before handing it over.
     */
    override fun getBidTokenUseCase(placement: AdnAdPlacement): GetBidTokenUseCase {
        val sdkModule = SdkInjector.sdkModule
        val diagnosticReporter = sdkModule.createDiagnosticReporter()
        // Tagging happens before construction, so every report the bid-token use case makes
        // through this reporter is already tied to the requested placement.
        diagnosticReporter.updateAdPlacement(placement)
        return GetBidTokenUseCase(
            placement = placement,
            syncPrivacyInfoUseCase = sdkModule.syncPrivacyInfoUseCase(),
            bidTokenRepository = sdkModule.bidTokenRepository,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * The caller owns both the loader and the reporter, so the fullscreen load reports into
     * whatever reporter the caller already uses for that ad.
     */
    override fun loadFullscreenAdUseCase(
        adLoader: FullscreenAdLoader,
        diagnosticReporter: DiagnosticReporter,
    ): LoadFullscreenAdUseCase {
        return LoadFullscreenAdUseCase(
            adLoader = adLoader,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * The metadata and assets use cases both wrap a NativeAdLoader supplied by the caller, and
     * whether they share one loader instance is the caller's choice.
     */
    override fun loadNativeAdMetadataUseCase(
        adLoader: NativeAdLoader,
    ): LoadNativeAdMetadataUseCase {
        return LoadNativeAdMetadataUseCase(
            adLoader = adLoader,
        )
    }

    override fun loadNativeAdAssetsUseCase(
        adLoader: NativeAdLoader,
    ): LoadNativeAdAssetsUseCase {
        return LoadNativeAdAssetsUseCase(
            adLoader = adLoader,
        )
    }

    /**
     * The repository and reporter come from the caller, but the privacy-sync dependency is built
     * through this class's own syncPrivacyInfoUseCase(), whereas getBidTokenUseCase obtains it
     * through sdkModule.syncPrivacyInfoUseCase().
     */
    override fun fetchBidResponseUseCase(
        bidFetcherRepository: BidFetcherRepository,
        diagnosticReporter: DiagnosticReporter,
    ): FetchBidResponseUseCase {
        return FetchBidResponseUseCase(
            syncPrivacyInfoUseCase = syncPrivacyInfoUseCase(),
            bidFetcherRepository = bidFetcherRepository,
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * Creates a [FetchOmSdkJsUseCase] with its own diagnostic reporter.
     */
    private fun fetchOmSdkJsUseCase(): FetchOmSdkJsUseCase {
        val sdkModule = SdkInjector.sdkModule
        // Because this reporter is obtained separately, reports from fetching the measurement
        // script go to a different reporter than the one postInitializationUseCase shares with
        // InitializeAdMeasurementUseCase.
        return FetchOmSdkJsUseCase(
            storageRepository = sdkModule.storageRepository,
            adFileLoader = sdkModule.fileLoader,
            diagnosticReporter = sdkModule.createDiagnosticReporter(),
        )
    }

    private fun trackAttributionUseCase(): TrackAttributionUseCase {
        val sdkModule = SdkInjector.sdkModule
        return TrackAttributionUseCase(
            installReferrerRepository = sdkModule.installReferrerRepository,
            remoteDataRepository = sdkModule.remoteDataRepository,
            installReferrerStorage = sdkModule.installReferrerStorage,
        )
    }

    private fun refreshRemoteInitConfigForNextSessionUseCase(): RefreshRemoteInitConfigForNextSessionUseCase =
        RefreshRemoteInitConfigForNextSessionUseCase(
            remoteInitConfigRepository = SdkInjector.sdkModule.remoteInitConfigRepository,
        )

    /**
     * Each private builder runs once per call, so two calls yield two independent object graphs
     * that share only what sdkModule hands out, such as storageRepository.
     */
    override fun postInitializationUseCase(): PostInitializationUseCase {
        val sdkModule = SdkInjector.sdkModule
        // One reporter is shared by the measurement use case and the post-initialization flow
        val diagnosticReporter = sdkModule.createDiagnosticReporter()
        return PostInitializationUseCase(
            syncPrivacyInfoUseCase = sdkModule.syncPrivacyInfoUseCase(),
            trackSdkSessionUseCase = trackSdkSessionUseCase(),
            registerAppLifecycleObserverUseCase = registerAppLifecycleObserverUseCase(),
            initializeAdMeasurementUseCase = initializeAdMeasurementUseCase(
                diagnosticReporter = diagnosticReporter,
            ),
            trackAttributionUseCase = trackAttributionUseCase(),
            storageRepository = sdkModule.storageRepository,
            sdkConfigRepository = sdkConfigsRepository,
            refreshRemoteInitConfigForNextSessionUseCase = refreshRemoteInitConfigForNextSessionUseCase(),
            diagnosticReporter = diagnosticReporter,
        )
    }

    private fun trackSdkSessionUseCase(): TrackSdkSessionUseCase {
        val sdkModule = SdkInjector.sdkModule
        return TrackSdkSessionUseCase(
            sdkSessionRepository = sdkModule.sdkSessionRepository,
        )
    }

    private fun registerAppLifecycleObserverUseCase(): RegisterAppLifecycleObserverUseCase {
        val sdkModule = SdkInjector.sdkModule
        return RegisterAppLifecycleObserverUseCase(
            lifecycleObserver = sdkModule.appLifecycleObserver,
        )
    }

    /**
     * The measurement use case is given a new OmidInitializer bound to the application context
     * from sdkModule, plus a script-fetching use case with its own reporter, while reporting its
     * own events through the reporter passed in.
     */
    private fun initializeAdMeasurementUseCase(diagnosticReporter: DiagnosticReporter): InitializeAdMeasurementUseCase {
        val sdkModule = SdkInjector.sdkModule
        return InitializeAdMeasurementUseCase(
            adMeasurementInitializer = OmidInitializer(
                context = sdkModule.appContext,
            ),
            fetchOmSdkJsUseCase = fetchOmSdkJsUseCase(),
            diagnosticReporter = diagnosticReporter,
        )
    }

    /**
     * Each call builds a new SyncPrivacyInfoUseCase, but every instance reads the same
     * privacyRepository from the SDK module.
     */
    override fun syncPrivacyInfoUseCase(): SyncPrivacyInfoUseCase =
        SdkInjector.sdkModule.let {
            SyncPrivacyInfoUseCase(
                privacyRepository = it.privacyRepository,
            )
        }
}
