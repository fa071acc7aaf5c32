/*
 * Builds the SDK's repositories, parsers and converters on first use and hands out one cached
 * instance of each through the RepositoryModule interface. Each property is a lazy value, so
 * nothing is constructed until a caller reads it. Most initializers run inside
 * with(SdkInjector.sdkModule) and read their collaborators from that module at the moment of first
 * access, so sdkModule must be usable before those properties are touched. Inside such a block, a
 * name is looked up on sdkModule first and only then on this class, so the same name can resolve
 * differently inside and outside a with block.
 */
package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter

import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParserImpl
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
import io.adn.sdk.internal.data.repository.AssetDownloadMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.BidFetcherRepositoryImpl
import io.adn.sdk.internal.data.repository.BidTokenRepositoryImpl
import io.adn.sdk.internal.data.repository.DeviceMetricsRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerRepositoryImpl
import io.adn.sdk.internal.data.repository.InstallReferrerStorageImpl
import io.adn.sdk.internal.data.repository.PrivacyRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteDataRepositoryImpl
import io.adn.sdk.internal.data.repository.RemoteInitConfigRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkSessionRepositoryImpl
import io.adn.sdk.internal.data.repository.StorageRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.DeviceMetricsRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerRepository
import io.adn.sdk.internal.domain.repository.InstallReferrerStorage
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteDataRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.internal.domain.repository.StorageRepository

/**
 * Kotlin's default lazy is synchronized: concurrent first reads build a single instance and every
 * later read returns it. If an initializer throws, nothing is cached and the next read runs the
 * initializer again.
 */
internal class RepositoryModuleImpl : RepositoryModule {

    /**
     * createDiagnosticReporter is called only when this lazy first runs, and its result is passed
     * straight into the repository rather than kept by this module.
     */
    override val bidTokenRepository: BidTokenRepository by lazy {
        with(SdkInjector.sdkModule) {
            BidTokenRepositoryImpl(
                advertisingIdsDataSource,
                systemInfoDataSource,
                appInfoDataSource,
                publisherSignalsDataSource,
                privacyDataSource,
                networkStatusService,
                sdkSessionRepository,
                assetDownloadMetricsRepository,
                tokenDataConverter,
                createDiagnosticReporter(),
            )
        }
    }

    override val installReferrerRepository: InstallReferrerRepository by lazy {
        with(SdkInjector.sdkModule) {
            InstallReferrerRepositoryImpl(appContext)
        }
    }

    override val installReferrerStorage: InstallReferrerStorage by lazy {
        with(SdkInjector.sdkModule) {
            InstallReferrerStorageImpl(sharedPreferencesDataSource)
        }
    }

    override val privacyRepository: PrivacyRepository by lazy {
        with(SdkInjector.sdkModule) {
            PrivacyRepositoryImpl(privacyDataSource, sdkConfigsDataSource, gppDoNotSellParser)
        }
    }

    /**
     * The lambda reads fileLoader from sdkModule each time it is invoked, not when the repository
     * is built, so each download goes through whatever loader sdkModule returns at that moment.
     */
    override val storageRepository: StorageRepository by lazy {
        with(SdkInjector.sdkModule) {
            StorageRepositoryImpl(appContext) { fileLoader.downloadFile(it) }
        }
    }

    override val remoteDataRepository: RemoteDataRepository by lazy {
        with(SdkInjector.sdkModule) {
            RemoteDataRepositoryImpl(remoteDataSource)
        }
    }

    override val deviceMetricsRepository: DeviceMetricsRepository by lazy {
        with(SdkInjector.sdkModule) {
            DeviceMetricsRepositoryImpl(appContext)
        }
    }

    override val adJsonParser: AdJsonParser by lazy {
        with(SdkInjector.sdkModule) {
            AdJsonParser(json)
        }
    }

    override val bidFetcherRepository: BidFetcherRepository by lazy {
        with(SdkInjector.sdkModule) {
            // A new AdRequestBodyBuilder is created here and passed only to this repository; this
            // module exposes no other reference to it.
            BidFetcherRepositoryImpl(
                remoteDataSource,
                AdRequestBodyBuilder(systemInfoDataSource, appInfoDataSource, privacyDataSource),
                adJsonParser,
                bidTokenRepository,
            )
        }
    }

    override val sdkSessionRepository: SdkSessionRepository by lazy {
        with(SdkInjector.sdkModule) {
            SdkSessionRepositoryImpl(sharedPreferencesDataSource, sdkConfigsRepository)
        }
    }

    override val remoteInitConfigRepository: RemoteInitConfigRepository by lazy {
        with(SdkInjector.sdkModule) {
            // The cache data source is passed in alongside the remote one, so both are fixed at
            // the time of the first read.
            RemoteInitConfigRepositoryImpl(
                remoteDataSource,
                remoteInitConfigCacheDataSource,
                appInfoDataSource,
                systemInfoDataSource,
                advertisingIdsDataSource,
                privacyRepository,
            )
        }
    }

    /**
     * This initializer has no with block, so sdkSessionRepository is this class's own property.
     * The first read of appLifecycleObserver therefore also builds the session repository if it
     * does not exist yet.
     */
    override val appLifecycleObserver: AppLifecycleObserver by lazy {
        AppLifecycleObserver(sdkSessionRepository)
    }

    /**
     * This and the two properties below take no collaborators, so they can be read without
     * sdkModule.
     */
    override val assetDownloadMetricsRepository: AssetDownloadMetricsRepository by lazy {
        AssetDownloadMetricsRepositoryImpl()
    }

    override val tokenDataConverter: AdnDataConverter by lazy {
        AdnDataConverter()
    }

    override val gppDoNotSellParser: GppDoNotSellParser by lazy {
        GppDoNotSellParserImpl()
    }
}
