package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.ui.common.mraid.MraidController

/**
 * The prepared content of a scene, ready for its screen.
 */
internal sealed class SceneAsset {
    /**
     * [isPreloaded] tells that [controller] already holds the content.
     */
    sealed class Html : SceneAsset() {
        abstract val controller: MraidController
        /**
         * When false, the content still has to be loaded into the controller before display.
         */
        abstract val isPreloaded: Boolean

        data class FileBased(
            val resource: FileResource.Local,
            override val controller: MraidController,
            override val isPreloaded: Boolean,
        ) : Html()

        data class ContentBased(
            val content: String,
            override val controller: MraidController,
            override val isPreloaded: Boolean,
        ) : Html()
    }

    data class Image(val resource: FileResource.Local) : SceneAsset()

    /**
     * Takes any FileResource so a video can play from a stream; images and HTML files need a Local
     * file.
     */
    data class Video(val resource: FileResource) : SceneAsset()
}
