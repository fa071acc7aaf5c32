package io.adn.sdk.internal.di.modules

import adn.analytics.AdnDataConverter

import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.data.repository.AppLifecycleObserver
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
 * Module responsible for providing all repository implementations.
 * Repositories handle data operations and provide a clean API to the domain layer.
 */
internal interface RepositoryModule {
    
    /**
     * Repository for managing SDK initialization configuration.
     */
    val remoteInitConfigRepository: RemoteInitConfigRepository
    
    /**
     * Repository for collecting and computing device metrics.
     */
    val deviceMetricsRepository: DeviceMetricsRepository
    
    /**
     * Repository for managing privacy consent preferences.
     */
    val privacyRepository: PrivacyRepository

    /**
     * Parser for ad JSON data.
     */
    val adJsonParser: AdJsonParser

    /**
     * Parser for IAB GPP DoNotSell string.
     */
    val gppDoNotSellParser: GppDoNotSellParser

    /**
     * Repository for remote data.
     */
    val remoteDataRepository: RemoteDataRepository

    /**
     * Repository for fetching bids.
     */
    val bidFetcherRepository: BidFetcherRepository

    /**
     * Converter for token data.
     */
    val tokenDataConverter: AdnDataConverter

    /**
     * Repository for bid tokens.
     */
    val bidTokenRepository: BidTokenRepository

    /**
     * Repository for SDK session tracking.
     */
    val sdkSessionRepository: SdkSessionRepository
    
    /**
     * App lifecycle observer to track app lifecycle events.
     */
    val appLifecycleObserver: AppLifecycleObserver

    /**
     * Repository for storage
     */
    val storageRepository: StorageRepository

    /**
     * Repository for asset download metrics
     */
    val assetDownloadMetricsRepository: AssetDownloadMetricsRepository

    /**
     * Install Referrer storage
     */
    val installReferrerStorage: InstallReferrerStorage

    /**
     * Install Referrer repository
     */
    val installReferrerRepository: InstallReferrerRepository
}
