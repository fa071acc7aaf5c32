/*
 * Describes a loaded ad to the app; any field may be null.
 */
package io.adn.sdk.publisher

public data class AdnAdInfo(
    public val adId: String?,
    public val creativeId: String?,
    public val creativeType: String?,
    public val campaignId: String?,
    public val revenue: Double?,
)
