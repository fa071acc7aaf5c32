package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.repository.PublisherSignalsRepositoryImpl
import io.adn.sdk.internal.data.repository.SdkConfigRepositoryImpl
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.repository.PublisherSignalsRepository
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.internal.domain.usecase.LogSdkDebugInfoUseCase

/*
 * Settings live outside sdkModule, so values the publisher sets before initialization are kept
 * and seen by everything built afterwards.
 */

internal val sdkConfigsDataSource: SdkConfigDataSource = SdkConfigDataSource()

/** Its JVM getter is renamed so it does not clash with [getSdkConfigsRepository]. */
@get:JvmName("sdkConfigsRepository")
internal val sdkConfigsRepository: SdkConfigRepository = SdkConfigRepositoryImpl(sdkConfigsDataSource)

/** The one publisher signals store; DataSourceModule hands out the same instance. */
internal val sharedPublisherSignalsDataSource: PublisherSignalsDataSource = PublisherSignalsDataSource()

/**
 * Returns the same instance on every call.
 */
internal fun getSdkConfigsRepository(): SdkConfigRepository = sdkConfigsRepository

/**
 * A new repository on each call, always over the one shared data source, so all of them see the
 * same signals.
 */
internal fun getPublisherSignalsRepository(): PublisherSignalsRepository =
    PublisherSignalsRepositoryImpl(sharedPublisherSignalsDataSource)

/** Privacy and session state are included once the SDK is initialized. */
internal fun logSdkDebugInfoUseCase(): LogSdkDebugInfoUseCase {
    // Checked first because reading sdkModule before initialization throws. Until then the privacy
    // and session parts are null.
    val sdkModule = if (SdkInjector.isInitialized()) SdkInjector.sdkModule else null
    return LogSdkDebugInfoUseCase(
        sdkConfigDataSource = sdkConfigsDataSource,
        publisherSignalsDataSource = sharedPublisherSignalsDataSource,
        privacyRepository = sdkModule?.privacyRepository,
        sdkSessionRepository = sdkModule?.sdkSessionRepository,
    )
}
