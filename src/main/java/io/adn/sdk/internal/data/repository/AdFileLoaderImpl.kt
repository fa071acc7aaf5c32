/*
 * Serves ad files from the URL-keyed cache and downloads them only on a miss. loadAdFile asks
 * getAdFile first. On a miss, downloadFile writes to a temp file, records the metrics, and renames
 * the temp file to the cache path, and loadAdFile then returns that path with fromCache false. Any
 * failure, including a failed rename, reaches the caller as AdException with AssetDownloadError.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.AssetDownloadInfo
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.AssetDownloadMetricsRepository
import io.adn.sdk.internal.domain.repository.StorageRepository
import java.io.IOException

/**
 * Downloads ad files into the permanent cache, keyed by URL, and records every download's outcome
 * for the bid token.
 */
internal class AdFileLoaderImpl(
    private val remoteDataSource: RemoteDataSource,
    private val storageRepository: StorageRepository,
    private val assetDownloadMetricsRepository: AssetDownloadMetricsRepository,
) : AdFileLoader {

    override suspend fun loadAdFile(url: String, contentType: FileContentType): Result<FileResource.Local> =
        runCatching {
            // A cached copy is returned as it is, without contacting the server.
            getAdFile(url, contentType) ?: run {
                downloadFile(url)
                FileResource.Local(storageRepository.getCacheFile(url).path, url, contentType, fromCache = false)
            }
        }.recoverCatching { throw AdException(AdError.AssetDownloadError, it.message) }

    /**
     * Downloads to a temporary file, then moves it into the cache, replacing an older copy.
     */
    override suspend fun downloadFile(url: String) {
        val temp = storageRepository.createTempFile()
        val start = System.currentTimeMillis()
        try {
            // On failure, the size recorded is the length of the partial temp file; the error is
            // then rethrown and becomes an AssetDownloadError in loadAdFile.
            val size = runCatching { remoteDataSource.download(url, temp) }
                .onFailure { record(start, success = false, size = temp.length()) }
                .getOrThrow()
            record(start, success = true, size = size)
            val destination = storageRepository.getCacheFile(url)
            // The old copy is removed first, so the rename does not depend on how the platform
            // handles an existing target.
            destination.delete()
            if (!temp.renameTo(destination)) throw IOException("Cannot store $url")
        } finally {
            // This also runs after a successful rename, when the temp path no longer exists, so it
            // only removes a file left behind by a failed download or rename.
            temp.delete()
        }
    }

    override fun getAdFile(url: String, contentType: FileContentType): FileResource.Local? =
        storageRepository.getCacheFile(url).takeIf { it.exists() }?.let {
            FileResource.Local(it.path, url, contentType, fromCache = true)
        }

    /**
     * The date is the start time, and the duration runs from the start to this call, so for a
     * success it covers the whole download.
     */
    private fun record(start: Long, success: Boolean, size: Long) {
        assetDownloadMetricsRepository.record(
            AssetDownloadInfo(
                date = start,
                downloadSuccess = success,
                downloadedSize = size,
                downloadDuration = System.currentTimeMillis() - start,
            )
        )
    }
}
