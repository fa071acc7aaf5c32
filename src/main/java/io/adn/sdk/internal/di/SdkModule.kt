package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.api.remote.createHttpClient
import io.adn.sdk.internal.data.mapper.DiagnosticEventBodyBuilder
import io.adn.sdk.internal.data.repository.AdVideoTrackerImpl
import io.adn.sdk.internal.data.repository.FullscreenAdTrackerImpl
import io.adn.sdk.internal.data.repository.NativeAdTrackerImpl
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.di.modules.AdLoaderModule
import io.adn.sdk.internal.di.modules.AdLoaderModuleImpl
import io.adn.sdk.internal.di.modules.DataSourceModule
import io.adn.sdk.internal.di.modules.DataSourceModuleImpl
import io.adn.sdk.internal.di.modules.MediaModule
import io.adn.sdk.internal.di.modules.MediaModuleImpl
import io.adn.sdk.internal.di.modules.RepositoryModule
import io.adn.sdk.internal.di.modules.RepositoryModuleImpl
import io.adn.sdk.internal.di.modules.UseCaseModule
import io.adn.sdk.internal.di.modules.UseCaseModuleImpl
import io.adn.sdk.internal.di.modules.ViewModelModule
import io.adn.sdk.internal.di.modules.ViewModelModuleImpl
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporterImpl
import io.adn.sdk.internal.domain.model.ad.AdVideoTracking
import io.adn.sdk.internal.domain.repository.AdVideoTracker
import io.adn.sdk.internal.domain.repository.FullscreenAdTracker
import io.adn.sdk.internal.domain.repository.NativeAdTracker
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient

/**
 * Everything the SDK is built from, in one place: the app context and shared clients, every
 * module's members by delegation to its *ModuleImpl, and factories for per-ad objects. The
 * modules' members are built lazily on first read, from this module through [SdkInjector].
 */
internal class SdkModule(
    val appContext: Context,
    val sdkConfigsDataSource: SdkConfigDataSource,
    val sdkConfigsRepository: SdkConfigRepository,
) : DataSourceModule by DataSourceModuleImpl(),
    RepositoryModule by RepositoryModuleImpl(),
    AdLoaderModule by AdLoaderModuleImpl(),
    MediaModule by MediaModuleImpl(),
    UseCaseModule by UseCaseModuleImpl(),
    ViewModelModule by ViewModelModuleImpl() {

    /**
     * ignoreUnknownKeys keeps extra fields in responses from failing decoding. With explicitNulls
     * off, null properties are left out when encoding, and missing nullable fields decode as null.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Built on first read; later reads share the one client.
     */
    val httpClient: OkHttpClient by lazy { createHttpClient() }

    /**
     * Built on first read and shared, so every reader sees the same preferences.
     */
    val sharedPreferencesDataSource: SharedPreferencesDataSource by lazy {
        SharedPreferencesDataSource(appContext)
    }

    /**
     * Built on first read and shared.
     */
    val networkStatusService: NetworkStatusService by lazy { NetworkStatusService(appContext) }

    /** A new reporter per caller, so per-ad state such as the placement is not shared. */
    fun createDiagnosticReporter(): DiagnosticReporter =
        DiagnosticReporterImpl(
            remoteDataSource,
            DiagnosticEventBodyBuilder(systemInfoDataSource, appInfoDataSource, sdkConfigsDataSource),
            sdkConfigsDataSource,
            sdkSessionRepository,
        )

    /**
     * A new tracker per call. It reports through the caller's reporter, so it shares that
     * reporter's per-ad state.
     */
    fun createFullscreenAdTracker(diagnosticReporter: DiagnosticReporter): FullscreenAdTracker =
        FullscreenAdTrackerImpl(remoteDataRepository, diagnosticReporter)

    /**
     * A new tracker per call, reporting through the caller's reporter.
     */
    fun createNativeAdTracker(diagnosticReporter: DiagnosticReporter): NativeAdTracker =
        NativeAdTrackerImpl(remoteDataRepository, diagnosticReporter)

    /**
     * A new tracker per video, bound to url and tracking.
     */
    fun createAdVideoTracker(
        url: String,
        tracking: AdVideoTracking,
        diagnosticReporter: DiagnosticReporter,
    ): AdVideoTracker = AdVideoTrackerImpl(url, tracking, remoteDataRepository, diagnosticReporter)
}
