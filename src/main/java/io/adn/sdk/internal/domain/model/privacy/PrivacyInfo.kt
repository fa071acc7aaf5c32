package io.adn.sdk.internal.domain.model.privacy

/**
 * The user's privacy state as last synced from the consent strings.
 */
internal data class PrivacyInfo(
    val hasUserConsent: Boolean,
    val doNotSell: Boolean,
)
