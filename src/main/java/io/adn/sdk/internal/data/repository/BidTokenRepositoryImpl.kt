/*
 * Builds a bid token for an ad placement by gathering app, device, session, privacy and
 * advertising data into one JSON object, converting it to protobuf, and returning the Base64 text.
 * buildBidToken first advances a global counter and a per-placement counter, then writes the base
 * fields. Consent-gated data is added only when the privacy source allows it, while the privacy
 * flags, ad-tracking flag and app set scope are always added. The counters are atomic fields
 * shared by every call on the instance, so concurrent builds get distinct indexes. Conversion
 * errors go to diagnostics, but the converted string is still returned.
 */
package io.adn.sdk.internal.data.repository

import adn.analytics.AdnDataConverter
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.mergeWith
import io.adn.sdk.internal.common.utils.now
import io.adn.sdk.internal.common.utils.putIfNotNull
import io.adn.sdk.internal.common.utils.toInt
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.service.NetworkStatusService
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.diagnostic.DiagnosticReporter
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEventBuilder
import io.adn.sdk.internal.domain.model.privacy.authorizationStatus
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.internal.domain.repository.SdkSessionRepository
import io.adn.sdk.publisher.AdnAdPlacement
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONArray
import org.json.JSONObject

internal class BidTokenRepositoryImpl(
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val publisherSignalsDataSource: PublisherSignalsDataSource,
    private val privacyDataSource: PrivacyDataSource,
    private val networkStatusService: NetworkStatusService,
    private val sdkSessionRepository: SdkSessionRepository,
    private val assetDownloadMetricsRepository: AssetDownloadMetricsRepository,
    private val dataConverter: AdnDataConverter,
    private val diagnosticReporter: DiagnosticReporter,
) : BidTokenRepository {
    /**
     * Counts every token built, whatever the placement; like the three per-placement counters
     * below, it lasts as long as this instance, and incrementAndGet makes the first value 1, not
     * 0.
     */
    private val tokenIndex: AtomicInteger = AtomicInteger(0)
    private val interstitialTokenIndex: AtomicInteger = AtomicInteger(0)
    private val rewardedTokenIndex: AtomicInteger = AtomicInteger(0)
    private val nativeTokenIndex: AtomicInteger = AtomicInteger(0)

    /**
     * Example: after one rewarded token, the next interstitial token gets global_token_index 2 and
     * token_index 1. Both counters advance before any data is gathered, so a failure later in the
     * build still uses up those indexes.
     */
    override suspend fun buildBidToken(placement: AdnAdPlacement): String {
        val globalTokenIndex = getGlobalTokenIndex()
        val placementTokenIndex = getPlacementTokenIndex(placement)

        val jsonObject = createTokenJSONObject(globalTokenIndex, placementTokenIndex)
        Logger.internal("BidTokenRepository", "Bid Token: $jsonObject")
        return serializeToProtobufBase64(jsonObject)
    }

    private fun getGlobalTokenIndex() = tokenIndex.incrementAndGet()

    /**
     * The when has no else branch, so a new placement value needs its own counter here before this
     * compiles.
     */
    private fun getPlacementTokenIndex(placement: AdnAdPlacement): Int =
        when (placement) {
            AdnAdPlacement.INTERSTITIAL -> interstitialTokenIndex.incrementAndGet()
            AdnAdPlacement.REWARDED -> rewardedTokenIndex.incrementAndGet()
            AdnAdPlacement.NATIVE -> nativeTokenIndex.incrementAndGet()
        }

    private suspend fun createTokenJSONObject(
        globalTokenIndex: Int,
        placementTokenIndex: Int,
    ): JSONObject {
        val jsonObject = buildBaseData(globalTokenIndex, placementTokenIndex)
        // Publisher signals, session data, system info, advertising IDs and download metrics are
        // added only when canUseData is true; the three steps after this block run either way.
        if (privacyDataSource.canUseData()) {
            addConsentBasedData(jsonObject)
        }
        addPrivacyInfo(jsonObject)
        addLimitAdTrackingFlag(jsonObject)
        addAppSetIdScope(jsonObject)

        return jsonObject
    }

    private fun buildBaseData(
        globalIndex: Int,
        placementIndex: Int,
    ): JSONObject =
        JSONObject().apply {
            // Both indexes come from buildBidToken; utc_date and local_date are read once, when
            // the token is built.
            put("global_token_index", globalIndex)
            put("token_index", placementIndex)
            put("utc_date", utcNow())
            put("local_date", now())
            put("sdk_version", "4.28.1")
            put("app_version", appInfoDataSource.appVersion)
            // toInt turns the boolean flag into a number, the same conversion used for the privacy
            // and tracking flags.
            put("test_mode", sdkConfigsDataSource.isTestMode.toInt())
            put("orientation", systemInfoDataSource.orientation())
            put("device_model", systemInfoDataSource.model)
            put("device_manufacturer", systemInfoDataSource.manufacturer)
        }

    private fun addPublisherSignals(jsonObject: JSONObject): Result<JSONObject> =
        runCatching {
            // A null signals string gives an empty object. An unparseable string throws inside
            // runCatching, so the failure is held in the returned Result and does not stop the
            // token.
            val publisherSignalsJsonObject = parsePublisherSignalsJson(publisherSignalsDataSource.signalsJson)
            // Map entries are put after the JSON is parsed, so a key present in both keeps the
            // map's value.
            addPublisherSignalsMap(publisherSignalsJsonObject, publisherSignalsDataSource.signalsMap())
            jsonObject mergeWith publisherSignalsJsonObject
        }

    private fun parsePublisherSignalsJson(publisherSignalsJson: String?): JSONObject =
        publisherSignalsJson?.let { JSONObject(it) } ?: JSONObject()

    private fun addPublisherSignalsMap(
        jsonObject: JSONObject,
        signalsMap: Map<String, Any?>?,
    ) {
        // A null map adds nothing.
        signalsMap?.forEach { (key, value) ->
            jsonObject.put(key, value)
        }
    }

    private suspend fun addConsentBasedData(jsonObject: JSONObject) {
        // The Result is not checked, so a failure while reading publisher signals still lets the
        // session, system, advertising and download steps run.
        addPublisherSignals(jsonObject)
        addSdkSessionData(jsonObject)
        addSystemInfo(jsonObject)
        addAdvertisingInfo(jsonObject)
        addAssetDownloadMetrics(jsonObject)
    }

    private fun addSdkSessionData(jsonObject: JSONObject) {
        // Install date and previous session start are written only when known; the counts, open
        // date and total foreground time are always written.
        sdkSessionRepository.installDate?.let { jsonObject.put("native_app_install_date_v2", it) }
        jsonObject.put("native_app_open_count_since_install_v2", sdkSessionRepository.appOpenCount)
        jsonObject.put("native_session_count_since_install_v2", sdkSessionRepository.sessionCount)
        jsonObject.put("native_app_open_date_v2", sdkSessionRepository.appOpenDate)
        sdkSessionRepository.previousSessionStartDate?.let {
            jsonObject.put(
                "native_previous_app_open_date_v2",
                it,
            )
        }
        jsonObject.put("native_total_time_v2", sdkSessionRepository.totalForegroundTime)
    }

    private suspend fun addSystemInfo(jsonObject: JSONObject) {
        jsonObject.put("airplane_mode_enable", systemInfoDataSource.isAirplaneModeEnabled)
        jsonObject.put("connectivity", networkStatusService.currentConnectionType())
        jsonObject.put("battery", systemInfoDataSource.batteryLevel())
        jsonObject.put("battery_saver_enable", systemInfoDataSource.isBatterySaverEnabled)
        jsonObject.put("batt_charge", systemInfoDataSource.isBatteryCharging)
        jsonObject.put("bluetooth", systemInfoDataSource.isBluetoothEnabled)
        jsonObject.put("dark_mode_enable", systemInfoDataSource.isNightModeEnabled)
        jsonObject.put("available_disk_space", systemInfoDataSource.availableDiskSpaceInMB())
        jsonObject.put("total_disk_space", systemInfoDataSource.totalDiskSpaceInMB())
        jsonObject.put("do_not_dist", systemInfoDataSource.doNotDisturbStatus())
        jsonObject.put("headset", systemInfoDataSource.hasHeadset())
        jsonObject.put("sound_enable", systemInfoDataSource.isSoundEnabled)
        jsonObject.put("ppi", systemInfoDataSource.ppi)
        jsonObject.put("is_walking", systemInfoDataSource.isWalking)
        // Stored as a JSON array, which is empty rather than missing when no languages are
        // returned.
        addKeyboardLanguages(jsonObject, systemInfoDataSource.keyboardLanguages())
    }

    private fun addKeyboardLanguages(
        jsonObject: JSONObject,
        languages: List<String>,
    ) {
        jsonObject.put("keyboard_lang", JSONArray(languages))
    }

    private fun addPrivacyInfo(jsonObject: JSONObject) {
        val privacyInfo = privacyDataSource.privacyInfo
        // Written even without consent, so the token always carries do_not_sell and
        // ads_consent_given as numbers.
        jsonObject.put("do_not_sell", privacyInfo.doNotSell.toInt())
        jsonObject.put("ads_consent_given", privacyInfo.hasUserConsent.toInt())
    }

    private suspend fun addLimitAdTrackingFlag(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()

        // When advertising info is null, limit_ad_tracking is left out, but
        // idfa_authorization_status is still written, derived from the nullable value by
        // authorizationStatus.
        jsonObject.putIfNotNull(
            key = "limit_ad_tracking",
            value = advertisingInfo?.limitAdTrackingEnabled?.toInt(),
        )
        jsonObject.put("idfa_authorization_status", advertisingInfo.authorizationStatus())
    }

    private suspend fun addAppSetIdScope(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()
        // Written even without consent, unlike the app set ID itself, which addAdvertisingInfo
        // adds only in the consent branch.
        jsonObject.putIfNotNull("appset_id_scope", advertisingInfo?.appSetIdScope)
    }

    private suspend fun addAdvertisingInfo(jsonObject: JSONObject) {
        val advertisingInfo = advertisingIdsDataSource.getAdvertisingInfo()
        // Each ID is left out on its own when null, so a token can carry one ID without the other.
        jsonObject.putIfNotNull("gaid", advertisingInfo?.advertisingId)
        jsonObject.putIfNotNull("appset_id", advertisingInfo?.appSetId)
    }

    private fun addAssetDownloadMetrics(jsonObject: JSONObject) {
        val downloadsArray = JSONArray()

        // One array entry per stored download record, in the order getAllDownloadInfo returns
        // them; with no records, the key still appears with an empty array.
        val assets = assetDownloadMetricsRepository.getAllDownloadInfo()
        assets.forEach { downloadInfo ->
            val assetObject = JSONObject()
            assetObject.put("date", downloadInfo.date)
            assetObject.put("download_success", downloadInfo.downloadSuccess)
            assetObject.put("downloaded_size", downloadInfo.downloadedSize)
            assetObject.put("download_duration", downloadInfo.downloadDuration)
            downloadsArray.put(assetObject)
        }

        jsonObject.put("last_x_assets_downloads_info", downloadsArray)
    }

    private fun serializeToProtobufBase64(jsonData: JSONObject): String {
        val conversionResult = dataConverter.convertToProto(jsonData)

        // Errors do not stop the return: whatever protobufBase64 the converter produced is
        // returned, and the error list only goes to diagnostics.
        if (conversionResult.errors.isNotEmpty()) {
            reportProtoConversionError(conversionResult.errors)
        }

        return conversionResult.protobufBase64
    }

    private fun reportProtoConversionError(errors: List<String>) {
        // runCatching keeps a failure while reporting from reaching token building; all messages
        // are joined with "; " into a single AdException.
        runCatching {
            val errorDetails = errors.joinToString("; ")
            val exception = AdException(AdError.ProtoFieldConversionError, errorDetails)
            diagnosticReporter.reportFailure(
                event = DiagnosticEventBuilder.TokenGeneration(),
                error = exception,
            )
        }
    }
}
