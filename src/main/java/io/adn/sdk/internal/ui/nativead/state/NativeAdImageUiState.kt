package io.adn.sdk.internal.ui.nativead.state

/**
 * data is what the image loader reads: the stored file, or the url when there is none.
 */
internal data class NativeAdImageUiState(
    val data: Any?,
    val uuid: String,
)
