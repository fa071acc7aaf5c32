/*
 * Puts the placement, bid token, SDK version, app details and privacy flags into one JSONObject
 * and returns its text. The privacy info is read once per build, and canUseData is asked
 * separately to decide whether the device block is added.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.publisher.AdnAdPlacement
import org.json.JSONObject

/**
 * Builds the JSON body of a bid request. The device block is only added when the user's privacy
 * choices allow data use.
 */
internal class AdRequestBodyBuilder(
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val privacyDataSource: PrivacyDataSource,
) {
    fun build(placement: AdnAdPlacement, bidToken: String): String {
        val privacyInfo = privacyDataSource.privacyInfo
        // JSONObject.put returns the same object, so the chain fills a single body. The placement
        // name is lowercased, so a name such as "BANNER" is sent as "banner".
        val body = JSONObject()
            .put("placement", placement.name.lowercase())
            .put("bid_token", bidToken)
            .put("platform", "android")
            .put("sdk_version", SDK_VERSION)
            .put("app", JSONObject()
                .put("bundle", appInfoDataSource.appBundleId)
                .put("version", appInfoDataSource.appVersion))
            .put("privacy", JSONObject()
                .put("has_user_consent", privacyInfo.hasUserConsent)
                .put("do_not_sell", privacyInfo.doNotSell))
        // When data use is not allowed, the body has no "device" key at all; the app and privacy
        // blocks are sent either way.
        if (privacyDataSource.canUseData()) {
            body.put("device", JSONObject()
                .put("model", systemInfoDataSource.model)
                .put("manufacturer", systemInfoDataSource.manufacturer)
                .put("os_version", systemInfoDataSource.osVersion))
        }
        return body.toString()
    }
}

/**
 * Sent as "sdk_version" in every bid request body.
 */
private const val SDK_VERSION = "4.28.1"
