package io.adn.sdk.internal.domain.repository

import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

/**
 * Service for managing file storage and caching operations.
 *
 * This service provides a unified API for file operations including
 * permanent storage, temporary files, and caching mechanisms.
 */
internal interface StorageRepository {
    /**
     * Creates a file from a URL with support for caching.
     *
     * The creation behavior depends on URL characteristics:
     * - `Remote URLs`: Checks the cache first and downloads if needed.
     * - `File URLs`: Accesses the local file directly.
     * - `Assets URLs`: Copies from application assets.
     *
     * @param url The source file URL (`remote`, `local`, or `asset`).
     * @return A [File] instance at the requested location.
     * @throws Exception If file creation or acquisition fails.
     */
    fun createFileFromUrl(url: String): File

    /**
     * Retrieves a file from cache or downloads it if necessary.
     *
     * Behavior depends on the protocol of the provided URL:
     * - `https`: Downloads the file and stores it in the permanent cache.
     * - `file`: Returns the file directly from the local path.
     * - `assets`: Copies the asset from the local asset storage to a permanent cache.
     *
     * @param url               The `http`, `https`, `file`, or `assets` URL.
     * @param fallbackAssetName The asset name used as a fallback.
     * @return A [File] instance pointing to the resolved or cached file.
     * @throws IOException If reading or writing fails during the operation.
     */
    @Throws(IOException::class)
    fun getCachedFile(
        url: String,
        fallbackAssetName: String,
    ): File

    /**
     * Checks if a cached file exists and is still valid at the given URL within the specified TTL.
     *
     * @param url The URL identifying the file.
     * @param ttlMillis Time-to-live in milliseconds for cache validation.
     * @return `true` if a valid cached file exists, `false` otherwise.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun isCachedFileAvailable(
        url: String,
        ttlMillis: Long,
    ): Boolean

    /**
     * Creates a temporary file in the application's cache directory.
     *
     * Temporary files are automatically cleaned up by the Android system when needed
     * and should not be used for data that needs to persist between app sessions.
     *
     * @return A [File] object pointing to the temporary file location.
     */
    fun createTempFile(): File

    /**
     * The permanent cache location of the file for a URL, whether or not it is stored yet.
     *
     * @param url The URL identifying the file.
     * @return A [File] in the permanent cache, named by the URL's hash.
     */
    fun getCacheFile(url: String): File

    /**
     * Removes all managed files from temporary and permanent storage.
     */
    fun cleanup()
}
