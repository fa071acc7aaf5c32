package io.adn.sdk.internal.domain.usecase

import android.app.Activity
import io.adn.sdk.internal.domain.model.ad.AdPromotedApp
import io.adn.sdk.internal.domain.model.ad.FileContentType
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.HtmlContent
import io.adn.sdk.internal.domain.model.ad.LoadingStrategy
import io.adn.sdk.internal.domain.model.ad.SceneAsset
import io.adn.sdk.internal.domain.repository.FullscreenAdSceneLoader
import io.adn.sdk.internal.ui.common.mraid.MraidController

/**
 * Gets a scene's content ready for its screen, reusing the files fetched when the ad loaded.
 */
internal class PrepareFullscreenSceneAssetsUseCase(
    private val fullscreenSceneLoader: FullscreenAdSceneLoader,
) {
    /**
     * @return the stored icon file's path, or null when the icon was not fetched
     */
    fun loadPromotedAppAsset(promotedApp: AdPromotedApp): String? =
        promotedApp.iconUrl?.let { fullscreenSceneLoader.getFile(it, FileContentType.Image)?.filePath }

    /**
     * HTML scenes get a new controller; with [LoadingStrategy.DownloadAndPreload] the content is
     * loaded into it here and the asset is marked preloaded.
     */
    suspend fun loadSceneAsset(activity: Activity, scene: FullscreenAdScene): Result<SceneAsset> = runCatching {
        // getOrThrow turns a failed load into a throw that the surrounding runCatching returns as
        // a failed Result.
        val resource = fullscreenSceneLoader.loadSceneResource(scene).getOrThrow()
        when (scene) {
            is FullscreenAdScene.Video -> SceneAsset.Video(resource!!)
            is FullscreenAdScene.Image -> SceneAsset.Image(resource as FileResource.Local)
            is FullscreenAdScene.Html -> {
                // A new controller per call, so each prepared HTML scene has its own.
                val controller = MraidController(activity)
                // Only DownloadAndPreload loads content here; any other strategy leaves the
                // controller empty and isPreloaded false.
                val preload = scene.config.loadingStrategy == LoadingStrategy.DownloadAndPreload
                when (val content = scene.content) {
                    is HtmlContent.Downloadable -> {
                        // The scene loader downloads downloadable HTML, so its resource is a local
                        // file.
                        val file = resource as FileResource.Local
                        if (preload) controller.loadFile(activity, file.filePath).getOrThrow()
                        SceneAsset.Html.FileBased(file, controller, isPreloaded = preload)
                    }

                    is HtmlContent.Embedded -> contentBased(activity, controller, content.content, preload)
                    is HtmlContent.NonDownloadable ->
                        contentBased(activity, controller, iframePage(content.url), preload)
                }
            }
        }
    }

    /**
     * Shared by embedded and iframe HTML: the markup string is kept, and loaded into the
     * controller only when preload is set.
     */
    private suspend fun contentBased(
        activity: Activity,
        controller: MraidController,
        html: String,
        preload: Boolean,
    ): SceneAsset.Html.ContentBased {
        if (preload) controller.loadContent(activity, html).getOrThrow()
        return SceneAsset.Html.ContentBased(html, controller, isPreloaded = preload)
    }

    /**
     * Deletes the files stored for this scene through the scene loader.
     */
    fun clearSceneAssets(scene: FullscreenAdScene) {
        fullscreenSceneLoader.clearSceneResource(scene)
    }
}

/**
 * A page showing [url] in a full-size iframe.
 */
private fun iframePage(url: String): String =
    "<html><body style=\"margin:0\"><iframe src=\"$url\" style=\"border:0;width:100%;height:100%\">" +
        "</iframe></body></html>"
