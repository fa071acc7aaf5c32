package io.adn.sdk.internal.data.repository

import android.content.Context
import io.adn.sdk.internal.common.utils.toMD5
import io.adn.sdk.internal.domain.repository.StorageRepository
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.IOException
import java.net.URI

/**
 * Files live in two folders of the app cache directory: a permanent cache, where each file is
 * named by the MD5 of its URL, and a temporary folder. A remote file missing from the cache is
 * stored there by [downloadToCache], the SDK's one download routine (AdFileLoader.downloadFile).
 */
internal class StorageRepositoryImpl(
    private val appContext: Context,
    private val downloadToCache: suspend (url: String) -> Unit,
) : StorageRepository {

    /**
     * These getters call mkdirs on each access, so a folder removed from the cache directory is
     * recreated.
     */
    private val permanentDir: File get() = File(appContext.cacheDir, PERMANENT_DIR).apply { mkdirs() }
    private val tempDir: File get() = File(appContext.cacheDir, TEMP_DIR).apply { mkdirs() }
    /**
     * Compared with file times in cleanup to tell earlier sessions' files from this session's.
     */
    private val createdAt = System.currentTimeMillis()

    /**
     * A remote URL whose cache file already exists is reused whatever its age. Otherwise
     * runBlocking holds the calling thread until downloadToCache returns.
     */
    override fun createFileFromUrl(url: String): File = when {
        // A file URL is opened in place, not copied.
        url.startsWith(FILE_SCHEME) -> File(URI(url))
        // The asset is copied again on each call, overwriting the cache file named by the MD5 of
        // the full asset URL.
        url.startsWith(ASSET_SCHEME) -> copyAsset(url.removePrefix(ASSET_SCHEME), getCacheFile(url))
        else -> getCacheFile(url).apply { if (!exists()) runBlocking { downloadToCache(url) } }
    }

    /**
     * When the URL cannot be resolved, the asset [fallbackAssetName] is copied to the permanent
     * cache instead.
     */
    @Throws(IOException::class)
    override fun getCachedFile(url: String, fallbackAssetName: String): File =
        runCatching { createFileFromUrl(url) }
            .getOrElse { createFileFromUrl(ASSET_SCHEME + fallbackAssetName) }

    override fun isCachedFileAvailable(url: String, ttlMillis: Long): Boolean {
        val file = getCacheFile(url)
        // A file modified exactly ttlMillis ago still counts as fresh. For example, 3_600_000
        // accepts files touched within the last hour.
        return file.exists() && System.currentTimeMillis() - file.lastModified() <= ttlMillis
    }

    /**
     * Left in place here; a later session's cleanup deletes it.
     */
    override fun createTempFile(): File = File.createTempFile("adn_", ".tmp", tempDir)

    override fun getCacheFile(url: String): File = File(permanentDir, url.toMD5())

    /**
     * Removes the files stored before this repository was created, that is by earlier sessions, so
     * that files this session is downloading or using are never removed under it.
     */
    override fun cleanup() {
        // Only files modified strictly before createdAt are deleted. deleteRecursively also
        // removes folders.
        listOf(permanentDir, tempDir).forEach { dir ->
            dir.listFiles()?.filter { it.lastModified() < createdAt }?.forEach { it.deleteRecursively() }
        }
    }

    private fun copyAsset(assetName: String, destination: File): File {
        // A missing asset makes open throw an IOException.
        appContext.assets.open(assetName).use { input ->
            destination.outputStream().use { input.copyTo(it) }
        }
        return destination
    }
}

private const val PERMANENT_DIR = "adn_files"
private const val TEMP_DIR = "adn_tmp"
private const val FILE_SCHEME = "file:"
private const val ASSET_SCHEME = "asset:///"
