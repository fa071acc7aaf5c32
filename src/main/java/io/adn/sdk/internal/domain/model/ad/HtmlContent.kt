package io.adn.sdk.internal.domain.model.ad

/**
 * The markup of an HTML scene: given inline, downloaded from a URL, or loaded from its URL.
 */
internal sealed class HtmlContent {
    data class Embedded(val content: String) : HtmlContent()

    data class Downloadable(val url: String) : HtmlContent()

    data class NonDownloadable(val url: String, val hasWebViewPool: Boolean) : HtmlContent()
}
