/*
 * Supplies the data sources lazily, each built on first access from dependencies held by
 * SdkInjector.sdkModule. The app context feeds the advertising ids, system info and app info
 * sources. The shared preferences data source feeds the cached init config and privacy consent
 * sources, and the HTTP client feeds the remote source. publisherSignalsDataSource is the
 * exception: it is assigned from sharedPublisherSignalsDataSource when the module is constructed,
 * not on first access.
 */
package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.di.SdkInjector

/**
 * Implementation of [DataSourceModule] responsible for providing all data source instances.
 * Handles external system interactions like APIs, local storage, and Android system services.
 */
internal class DataSourceModuleImpl : DataSourceModule {
    
    override val advertisingIdsDataSource: AdvertisingIdsDataSource by lazy {
        SdkInjector.sdkModule.run {
            AdvertisingIdsDataSource(
                appContext
            )
        }
    }
    
    override val systemInfoDataSource: SystemInfoDataSource by lazy {
        SdkInjector.sdkModule.run {
            SystemInfoDataSource(
                appContext
            )
        }
    }
    
    override val appInfoDataSource: AppInfoDataSource by lazy {
        SdkInjector.sdkModule.run {
            AppInfoDataSource(
                appContext
            )
        }
    }
    
    /**
     * Reads sharedPreferencesDataSource straight off the sdk module instead of inside run, which
     * gives the same dependency as the privacy source below.
     */
    override val remoteInitConfigCacheDataSource: RemoteInitConfigCacheDataSource by lazy {
        RemoteInitConfigCacheDataSource(
            sharedPreferencesDataSource = SdkInjector.sdkModule.sharedPreferencesDataSource
        )
    }
    
    override val privacyDataSource: PrivacyDataSource by lazy {
        SdkInjector.sdkModule.run {
            PrivacyDataSource(
                sharedPreferencesDataSource = sharedPreferencesDataSource
            )
        }
    }
    
    /**
     * Built once and then returned on every access, so all callers of this module share one
     * RemoteDataSource wrapping the sdk module's httpClient.
     */
    override val remoteDataSource: RemoteDataSource by lazy {
        SdkInjector.sdkModule.run {
            RemoteDataSource(
                httpClient = httpClient
            )
        }
    }

    /**
     * The store getPublisherSignalsRepository() writes to, so signals set before initialization
     * are kept.
     */
    override val publisherSignalsDataSource: PublisherSignalsDataSource = sharedPublisherSignalsDataSource
    
}
