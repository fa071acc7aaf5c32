/*
 * Converts native media assets into UI states. Each call draws a new random uuid, so mapping the
 * same asset twice gives two distinct states.
 */
package io.adn.sdk.internal.ui.nativead.mapper

import io.adn.sdk.internal.common.utils.randomUUID
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.domain.model.ad.FileResource
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.ui.nativead.state.NativeAdImageUiState
import io.adn.sdk.internal.ui.nativead.state.NativeAdVideoUiState
import java.io.File

/**
 * Starts muted when the publisher muted ads.
 */
internal fun NativeAdAsset.Media.Video.mapToNativeAdVideoUiState(): NativeAdVideoUiState =
    NativeAdVideoUiState(
        videoUrl = (resource as? FileResource.Streaming)?.url,
        filePath = (resource as? FileResource.Local)?.filePath,
        uuid = randomUUID(),
        isMuted = sdkConfigsDataSource.isAdsMuted,
    )

/**
 * A stored resource wins: the file at its filePath is used, and url is used only when resource is
 * null.
 */
internal fun NativeAdAsset.Media.Image.mapToNativeAdImageUiState(): NativeAdImageUiState =
    NativeAdImageUiState(
        data = resource?.let { File(it.filePath) } ?: url,
        uuid = randomUUID(),
    )
