package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource

/**
 * Service for managing ad-related file operations.
 */
internal interface AdFileLoader {
    /**
     * Loads an ad file with caching support
     */
    suspend fun loadAdFile(
        url: String,
        contentType: FileContentType,
    ): Result<FileResource.Local>

    /**
     * Downloads a file from the given URL and stores it in the cache.
     */
    suspend fun downloadFile(url: String)

    /**
     * Retrieves a local ad file for the provided URL and content type, or null on a miss.
     */
    fun getAdFile(
        url: String,
        contentType: FileContentType,
    ): FileResource.Local?
}
