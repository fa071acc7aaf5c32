package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.repository.SdkConfigRepository
import io.adn.sdk.publisher.AdnMediationType

/**
 * Each getter reads the data source on every access, so values set after this object is created
 * are seen. Each setter writes straight through.
 */
internal class SdkConfigRepositoryImpl(
    private val sdkConfigDataSource: SdkConfigDataSource,
) : SdkConfigRepository {
    override val tcfMode: TcfMode
        get() = sdkConfigDataSource.tcfMode

    override val isSelfAttributionTrackingEnabled: Boolean
        get() = sdkConfigDataSource.isSelfAttributionTrackingEnabled

    /**
     * Given in seconds; SdkSessionRepositoryImpl multiplies it by SECOND_MILLIS.
     */
    override val sessionInactivityDurationSeconds: Int
        get() = sdkConfigDataSource.initConfig.sessionInactivityDurationSeconds

    override fun setTestMode(testMode: Boolean) {
        sdkConfigDataSource.isTestMode = testMode
    }

    override fun setAdsMuted(muted: Boolean) {
        sdkConfigDataSource.isAdsMuted = muted
    }

    override fun setMediationType(mediationType: AdnMediationType) {
        sdkConfigDataSource.mediationType = mediationType
    }

    override fun setParameter(key: String, value: Any) {
        sdkConfigDataSource.setSdkParameter(key, value)
    }
}
