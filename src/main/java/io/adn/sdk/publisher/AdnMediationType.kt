package io.adn.sdk.publisher

/**
 * The mediation the app serves this SDK's ads through; [value] is what diagnostics report.
 */
public enum class AdnMediationType(public val value: String) {
    /**
     * Diagnostics carry the lowercase value, not the enum name.
     */
    NONE("none"),
}
