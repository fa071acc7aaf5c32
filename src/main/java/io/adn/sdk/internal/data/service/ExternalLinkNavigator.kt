package io.adn.sdk.internal.data.service

/**
 * Opens an ad's link outside the SDK.
 */
internal interface ExternalLinkNavigator {
    /**
     * Returns no result, so the caller cannot tell whether any app opened the link.
     */
    fun open(url: String)
}
