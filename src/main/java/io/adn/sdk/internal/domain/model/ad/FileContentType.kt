package io.adn.sdk.internal.domain.model.ad

/**
 * The kind of an ad file.
 */
enum class FileContentType {
    Video,
    Image,
    Html,
    Script,
}
