package io.adn.sdk.internal.domain.model.ui

import io.adn.sdk.internal.domain.error.AdException

/**
 * Whether an ad asset is still loading, was rendered, or failed with the given exception.
 */
internal sealed class RenderingState {
    object Progress : RenderingState()

    object Success : RenderingState()

    /**
     * The only state carrying an error; FullscreenSceneSkipped reads its error name.
     */
    data class Failure(val exception: AdException) : RenderingState()
}
