package io.adn.sdk.internal.domain.management

import android.app.Activity
import android.content.Context

import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.di.sdkComponents
import io.adn.sdk.internal.di.modules.bidTokenHandler
import io.adn.sdk.internal.di.modules.getPublisherSignalsRepository
import io.adn.sdk.internal.di.modules.getSdkConfigsRepository
import io.adn.sdk.internal.di.modules.logSdkDebugInfoUseCase
import io.adn.sdk.internal.domain.handler.NoOpAdHandler
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnMediationType
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * SDK Manager - Central entry point for all SDK operations
 *
 * This singleton provides a thin facade over specialized domain components:
 *
 * - [SdkInitializer]: Handles SDK initialization
 * - sdkComponents(): Creates ad components
 * - Repositories: Store runtime configuration and publisher signals
 */
internal object SdkManager {
    /**
     * One initializer is shared by every call on this object, so initialization state and bid
     * token fetches see the same instance.
     */
    private val sdkInitializer = SdkInitializer()

    /**
     * Initialize the SDK with a valid context.
     *
     * Delegates to [SdkInitializer] for actual initialization logic.
     *
     * @param context Application or Activity context
     * @param initializationCallback Callback for initialization result notification
     */
    fun initialize(context: Context, initializationCallback: AdnInitializationCallback) {
        sdkInitializer.initialize(context, initializationCallback)
    }

    /**
     * Check if the SDK has been successfully initialized
     *
     * @return true if SDK initialization completed successfully
     */
    fun isInitialized(): Boolean = sdkInitializer.isInitialized()

    /**
     * Get the current SDK version string
     *
     * @return SDK version string
     */
    fun sdkVersion(): String = "4.28.1"

    /**
     * Generate a bid token for the specified ad placement.
     *
     * @param placement Ad unit placement information for which to generate the token
     * @param callback Callback for async token generation (success or error)
     */
    fun getBidToken(placement: AdnAdPlacement, callback: AdnBidTokenCallback) {
        // The initializer is passed in so the handler can consult initialization state; a new
        // handler is built for every request.
        val handler = bidTokenHandler(placement, callback, sdkInitializer)
        handler.fetch()
    }

    /**
     * Set publisher signals from a JSON string.
     *
     * @param jsonString JSON string containing an object with key-value pairs
     */
    fun setPublisherSignals(jsonString: String) {
        // Both overloads write to the same repository; which one wins when both are used depends
        // on that repository.
        getPublisherSignalsRepository().setSignalsJson(jsonString)
    }

    /**
     * Set publisher signals from a Map.
     *
     * @param params Map of signal key-value pairs
     */
    fun setPublisherSignals(params: Map<String, Any>) {
        getPublisherSignalsRepository().setSignals(params)
    }

    /**
     * Collect SDK configuration and state for debugging purposes.
     *
     * @return debug information text
     */
    fun logSdkDebugInfo(): String {
        // Initialization state is read at call time and handed to the use case, so the debug text
        // reflects the state at that moment.
        return logSdkDebugInfoUseCase().invoke(isInitialized())
    }

    /**
     * Get a fullscreen ad instance.
     *
     * @param adPlacement The placement information for the ad
     * @param activity Activity context for ad display
     * @param listener Listener for ad lifecycle events
     * @return AdnFullscreenAd instance (NoOpAdHandler if SDK not initialized)
     */
    fun getFullscreenAdInstance(
        adPlacement: AdnAdPlacement,
        activity: Activity,
        listener: AdnFullscreenAdListener
    ): AdnFullscreenAd {
        // The initialization check happens once, at creation; an ad obtained before initialization
        // stays a NoOpAdHandler even after the SDK later initializes.
        val ad: AdnFullscreenAd =
            if (isInitialized()) {
                sdkComponents().fullscreenAd(activity, adPlacement)
            } else {
                NoOpAdHandler()
            }

        // The listener is attached to whichever instance was chosen, so callers get the same setup
        // path whether or not the SDK is ready.
        ad.setListener(listener)

        return ad
    }

    /**
     * Get a native ad instance.
     *
     * @param activity Activity context for ad display
     * @param listener Listener for ad lifecycle events
     * @param inAppBrowserLauncher Custom in-app browser launcher implementation
     * @return AdnNativeAd instance (NoOpAdHandler if SDK not initialized)
     */
    fun getNativeAdInstance(
        activity: Activity,
        listener: AdnNativeAdListener,
        inAppBrowserLauncher: AdnInAppBrowserLauncher
    ): AdnNativeAd {
        val ad: AdnNativeAd =
            if (isInitialized()) {
                sdkComponents().nativeAd(activity)
            } else {
                NoOpAdHandler()
            }

        ad.setListener(listener)
        // The launcher is set after the listener on both branches, including the NoOpAdHandler
        // fallback.
        ad.setInAppBrowserLauncher(inAppBrowserLauncher)

        return ad
    }

    /**
     * Enable or disable verbose logging for development purposes
     *
     * @param isVerbose true to enable verbose logging, false to disable
     */
    fun setIsVerbose(isVerbose: Boolean) {
        // Verbosity is global to Logger, not scoped to this SDK instance.
        Logger.setVerbose(isVerbose)
    }

    /** Set test mode */
    fun setTestMode(testing: Boolean) {
        // These setters write to the configs repository directly and do not check initialization,
        // so they can be called before initialize.
        getSdkConfigsRepository().setTestMode(testing)
    }

    /** Set ads muted state */
    fun setAdsMuted(muted: Boolean) {
        getSdkConfigsRepository().setAdsMuted(muted)
    }

    /** Set mediation type */
    fun setMediationType(mediationType: AdnMediationType) {
        getSdkConfigsRepository().setMediationType(mediationType)
    }

    /** Set SDK parameter */
    fun setSdkParameter(key: String, value: Any) {
        getSdkConfigsRepository().setParameter(key, value)
    }
}
