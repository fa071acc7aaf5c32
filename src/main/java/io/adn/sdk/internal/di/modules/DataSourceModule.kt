package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource

/**
 * Module responsible for providing all data source implementations.
 * Data sources interact with external systems like APIs, local storage, or Android system services.
 */
internal interface DataSourceModule {
    
    /**
     * Data source for managing advertising identifiers.
     */
    val advertisingIdsDataSource: AdvertisingIdsDataSource
    
    /**
     * Data source for accessing system information.
     */
    val systemInfoDataSource: SystemInfoDataSource
    
    /**
     * Data source for accessing application information.
     */
    val appInfoDataSource: AppInfoDataSource
    
    /**
     * Data source for caching remote initialization configuration.
     */
    val remoteInitConfigCacheDataSource: RemoteInitConfigCacheDataSource

    /**
     * Data source for managing privacy consent preferences stored in SharedPreferences.
     */
    val privacyDataSource: PrivacyDataSource

    /**
     * Data source for making remote API calls.
     */
    val remoteDataSource: RemoteDataSource

    /**
     * Data source holding the publisher signals for the bid token.
     */
    val publisherSignalsDataSource: PublisherSignalsDataSource

}
