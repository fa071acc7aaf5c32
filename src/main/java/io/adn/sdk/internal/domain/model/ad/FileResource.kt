/*
 * Models a file either streamed from its URL or stored locally, both exposing URL and content
 * type.
 */
package io.adn.sdk.internal.domain.model.ad

sealed interface FileResource {
    val url: String
    val contentType: FileContentType

    data class Streaming(override val url: String, override val contentType: FileContentType) : FileResource
    /**
     * The local case also keeps the file path and a cache flag.
     */
    data class Local(
        val filePath: String,
        override val url: String,
        override val contentType: FileContentType,
        val fromCache: Boolean
    ) : FileResource
}
