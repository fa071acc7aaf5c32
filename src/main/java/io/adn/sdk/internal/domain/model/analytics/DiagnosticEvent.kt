package io.adn.sdk.internal.domain.model.analytics

/**
 * One diagnostic event as sent; built by [DiagnosticEventBuilder.build] at the moment it is
 * reported, so later changes to the builder do not reach it.
 */
internal data class DiagnosticEvent(
    val id: String,
    val creationDate: Long,
    val name: String,
    val extraInitDebug: String?,
    val bidId: String?,
    val campaignId: String?,
    val sdkInitDate: Long?,
    val sdkSessionId: String?,
    val adPlacement: String?,
    val tags: Map<String, Any?>,
)
