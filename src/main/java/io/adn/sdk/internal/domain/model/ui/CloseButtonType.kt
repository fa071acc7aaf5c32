package io.adn.sdk.internal.domain.model.ui

/**
 * How a scene's close button looks and behaves; GoToStore turns the close into a click to the
 * store, so it is never kept on the last scene.
 */
enum class CloseButtonType {
    ProgressbarWithClose,
    CountdownWithClose,
    SimpleCross,
    /**
     * The only entry the last-scene rule above leaves out.
     */
    GoToStore,
}
