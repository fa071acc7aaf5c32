/*
 * Promoted app display data; every field is nullable.
 */
package io.adn.sdk.internal.ui.fullscreen.model

internal data class PromotedAppUiState(
    val filePath: String?,
    val iconUrl: String?,
    val name: String?,
    val description: String?,
    val closeButtonText: String?,
)
