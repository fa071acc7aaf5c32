package io.adn.sdk.internal.di

import android.app.Activity
import io.adn.sdk.internal.domain.handler.FullscreenAdHandler
import io.adn.sdk.internal.domain.handler.NativeAdHandler
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnNativeAd

/**
 * Creates the publisher-facing ad objects; each pulls its dependencies from [SdkInjector].
 */
internal class SdkComponents {
    /**
     * Every call builds a new handler; nothing is cached here.
     */
    fun fullscreenAd(activity: Activity, placement: AdnAdPlacement): AdnFullscreenAd =
        FullscreenAdHandler(activity, placement)

    /**
     * Every call builds a new handler.
     */
    fun nativeAd(activity: Activity): AdnNativeAd = NativeAdHandler(activity)
}

/**
 * A new instance on each call; the class holds no state, so nothing is shared between callers.
 */
internal fun sdkComponents(): SdkComponents = SdkComponents()
