package io.adn.sdk.internal.domain.repository

import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene

/**
 * Fetches the files fullscreen scenes need.
 */
internal interface FullscreenAdSceneLoader {
    /**
     * Downloads or streams the scene's media (a video per its preload strategy, an image, a
     * downloadable HTML page); null for HTML that needs no file.
     */
    suspend fun loadSceneResource(scene: FullscreenAdScene): Result<FileResource?>

    /**
     * Stores one file; getFile finds it again only by the same URL and content type, which the
     * promoted app icon lookup relies on.
     */
    suspend fun loadFile(url: String, contentType: FileContentType): Result<FileResource.Local>

    /**
     * The stored file for the URL, or null when it is not stored.
     */
    fun getFile(url: String, contentType: FileContentType): FileResource.Local?

    /**
     * Deletes the files stored for the scene.
     */
    fun clearSceneResource(scene: FullscreenAdScene)
}
