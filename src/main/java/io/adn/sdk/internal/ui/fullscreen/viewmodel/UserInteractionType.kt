/*
 * Kinds of user input recorded for close metrics: timed swipes and plain touches.
 */
package io.adn.sdk.internal.ui.fullscreen.viewmodel

internal sealed interface UserInteractionType {
    data class Swipe(val durationSeconds: Double) : UserInteractionType
    data object Touch : UserInteractionType
}
