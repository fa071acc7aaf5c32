/*
 * Maps fullscreen ad scenes to file loading. Each scene kind is reduced to a URL and content type
 * and passed to the file loader; video scenes go to the video loader instead. loadFile and getFile
 * give the same fetch and local lookup for other files, such as the promoted app icon, and
 * clearSceneResource deletes a scene's local file.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.repository.AdFileLoader
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import java.io.File

internal class FullscreenAdSceneLoaderImpl(
    private val fileLoader: AdFileLoader,
    private val videoLoader: AdVideoLoader,
) : FullscreenAdSceneLoader {

    /**
     * Inline HTML needs no download, so it succeeds with a null resource; for a video, the preload
     * strategy and metadata decide what kind of resource comes back.
     */
    override suspend fun loadSceneResource(scene: FullscreenAdScene): Result<FileResource?> =
        when (scene) {
            is FullscreenAdScene.Video -> videoLoader.load(scene.url, scene.preloadStrategy, scene.metadata)
            is FullscreenAdScene.Image -> fileLoader.loadAdFile(scene.url, FileContentType.Image)
            is FullscreenAdScene.Html -> when (val content = scene.content) {
                is HtmlContent.Downloadable -> fileLoader.loadAdFile(content.url, FileContentType.Html)
                else -> Result.success(null)
            }
        }

    override suspend fun loadFile(url: String, contentType: FileContentType): Result<FileResource.Local> =
        fileLoader.loadAdFile(url, contentType)

    override fun getFile(url: String, contentType: FileContentType): FileResource.Local? =
        fileLoader.getAdFile(url, contentType)

    override fun clearSceneResource(scene: FullscreenAdScene) {
        // For inline HTML the return leaves the whole function, so there is no file to delete.
        val (url, contentType) = when (scene) {
            is FullscreenAdScene.Video -> scene.url to FileContentType.Video
            is FullscreenAdScene.Image -> scene.url to FileContentType.Image
            is FullscreenAdScene.Html -> (scene.content as? HtmlContent.Downloadable ?: return).url to FileContentType.Html
        }
        // Only a file the loader reports as local is deleted. If there is none, nothing happens,
        // and the result of the delete is ignored.
        fileLoader.getAdFile(url, contentType)?.let { File(it.filePath).delete() }
    }
}
