package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonPrimitive

/**
 * JSON body of one diagnostic event, POSTed to the diagnostics endpoint.
 */
@Serializable
internal data class DiagnosticEventBody(
    val id: String,
    val eventType: String,
    val bidRequestId: String,
    val eventDate: Long,
    val eventName: String,
    val deviceModel: String,
    val applicationVersion: String,
    val applicationBundle: String,
    val sdkVersion: String,
    val deviceOsVersion: String,
    val platformType: String,
    val adFormat: String,
    val extraInitDebug: String?,
    val sdkNextInitMode: Boolean,
    val bidResponseId: String?,
    val campaignId: String?,
    val sdkInitDate: Long?,
    val sdkSessionId: String?,
    val adPlacement: String?,
    val mediationType: String,
    val tags: Map<String, JsonPrimitive>,
)
