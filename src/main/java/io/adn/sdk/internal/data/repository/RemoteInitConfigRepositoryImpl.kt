/*
 * Builds an init config request from privacy state and from app, system and advertising data. It
 * sends the request to a fixed endpoint and saves the response for the next session. The privacy
 * info decides which request variant is built, and only the consented variant reads device details
 * and advertising IDs. If the fetch throws, the save is never reached.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.HttpRequestException
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

internal class RemoteInitConfigRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val cacheDataSource: RemoteInitConfigCacheDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val systemInfoDataSource: SystemInfoDataSource,
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
    private val privacyRepository: PrivacyRepository,
) : RemoteInitConfigRepository {

    /**
     * Fetches the config to be used in the next session and caches it.
     */
    @Throws(HttpRequestException::class)
    override suspend fun refreshConfigForNextSession() {
        // Privacy is read once and passed down, so a single snapshot decides both the variant and
        // the flags it carries.
        val privacy = privacyRepository.privacyInfo
        val baseUrl = "https://remote-config.sdk.example/v1/init"
        val request = createRemoteInitConfigRequest(privacy)
        val response = remoteDataSource.fetchRemoteInitConfig(baseUrl, request)
        cacheDataSource.save(response)
    }

    /**
     * Returns WithConsent only when consent is true and doNotSell is false. Consent true with
     * doNotSell true, or consent false, yields WithoutConsent.
     */
    private suspend fun createRemoteInitConfigRequest(
        privacyInfo: PrivacyInfo
    ): RemoteInitConfigRequest {

        val hasUserConsent = privacyInfo.hasUserConsent
        val doNotSell = privacyInfo.doNotSell

        val packageName = appInfoDataSource.appBundleId
        // The SDK version is a fixed string here, while appVersion comes from app info.
        val sdkVersion = "4.28.1"
        val appVersion = appInfoDataSource.appVersion

        return if (hasUserConsent && !doNotSell) {
            // device and advertising identifiers are only sent with consent
            val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()
            // advertisingInfo may be null, and then both ID fields are sent as null while the
            // device fields are still filled.
            RemoteInitConfigRequest.WithConsent(
                packageName = packageName,
                sdkVersion = sdkVersion,
                appVersion = appVersion,
                platform = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
                osVersion = systemInfoDataSource.osVersion,
                deviceManufacturer = systemInfoDataSource.manufacturer,
                deviceModel = systemInfoDataSource.model,
                advertisingId = advertisingInfo?.advertisingId,
                appSetId = advertisingInfo?.appSetId,
            )
        } else {
            // Carries only app identity, the platform and the two privacy flags, with no device or
            // advertising data.
            RemoteInitConfigRequest.WithoutConsent(
                packageName = packageName,
                sdkVersion = sdkVersion,
                appVersion = appVersion,
                platform = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
            )
        }
    }

}
