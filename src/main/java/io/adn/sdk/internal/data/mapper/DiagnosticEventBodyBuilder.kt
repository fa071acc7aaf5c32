/*
 * Converts a DiagnosticEvent into the DiagnosticEventBody DTO. The event's own fields are combined
 * with device, app and mediation values read from three injected data sources, plus fixed
 * constants. The free-form tag map is flattened into JSON primitives.
 */
package io.adn.sdk.internal.data.mapper

import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.dto.DiagnosticEventBody
import io.adn.sdk.internal.domain.model.analytics.DiagnosticEvent
import kotlinx.serialization.json.JsonPrimitive

internal class DiagnosticEventBodyBuilder(
    private val systemInfoDataSource: SystemInfoDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val sdkConfigDataSource: SdkConfigDataSource
) {
    /**
     * event.run lets bare names such as id, creationDate and tags resolve to the event's members.
     * The data-source properties are read again on every call to build.
     */
    fun build(event: DiagnosticEvent): DiagnosticEventBody = event.run {
        DiagnosticEventBody(
            id = id,
            eventType = "sdk_diagnostic",
            bidRequestId = "v0.2",
            eventDate = creationDate,
            eventName = name,
            deviceModel = systemInfoDataSource.model,
            applicationVersion = appInfoDataSource.appVersion,
            applicationBundle = appInfoDataSource.appBundleId,
            sdkVersion = "4.28.1",
            deviceOsVersion = systemInfoDataSource.osVersion,
            platformType = "android",
            adFormat = "34",
            extraInitDebug = extraInitDebug,
            sdkNextInitMode = false,
            bidResponseId = bidId,
            campaignId = campaignId,
            sdkInitDate = sdkInitDate,
            sdkSessionId = sdkSessionId,
            adPlacement = adPlacement,
            mediationType = sdkConfigDataSource.mediationType.value,
            tags = tags.toJsonPrimitives()
        )
    }

    /**
     * Entries with a null value are dropped first. Strings, numbers and booleans keep their JSON
     * type, and anything else becomes its toString() text. For example, a=1, b=null, c=listOf(1)
     * yields a as the number 1 and c as the string "[1]", with b absent.
     */
    private fun Map<String, Any?>.toJsonPrimitives(): Map<String, JsonPrimitive> =
        this.mapNotNull { it.value?.let { value -> it.key to value } }.toMap().mapValues {
            when (val value = it.value) {
                is String -> JsonPrimitive(value)
                is Number -> JsonPrimitive(value)
                is Boolean -> JsonPrimitive(value)
                else -> JsonPrimitive(value.toString())
            }
        }
}
