/*
 * Holds one native ad through its life. load runs a coroutine on the main thread that chains the
 * bid fetch, the metadata load and the asset load. getOrThrow unwraps each step, so the first
 * failure skips the rest and reaches the listener as a load failure. On success a view model is
 * built and stored, and render reads it later. The listener and the in-app browser launcher are
 * plain fields that load reads once it succeeds.
 */
package io.adn.sdk.internal.domain.handler

import android.app.Activity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.model.ad.toPublicAdInfo
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeAdRendererImpl
import io.adn.sdk.publisher.AdnNativeAdScope
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The native ad the app holds: load fetches a bid, then the ad's metadata and assets, and tells
 * the listener; once loaded, render binds the app's interaction handler to the ad. The ad's media
 * is released when the activity is destroyed.
 */
internal class NativeAdHandler(
    private val activity: Activity,
) : AdnNativeAd {

    private val sdkModule = SdkInjector.sdkModule
    /**
     * There is one reporter per handler, tagged with the native placement, and it is passed to
     * both the bid fetch and the view model.
     */
    private val diagnosticReporter = sdkModule.createDiagnosticReporter().apply {
        updateAdPlacement(AdnAdPlacement.NATIVE)
    }
    /**
     * SupervisorJob keeps one failed child from cancelling the scope. Dispatchers.Main makes the
     * listener callbacks in load run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var listener: AdnNativeAdListener? = null
    private var inAppBrowserLauncher: AdnInAppBrowserLauncher? = null
    /**
     * This stays null until a load succeeds, and each later successful load replaces it.
     */
    private var viewModel: NativeAdViewModel? = null

    override fun setListener(listener: AdnNativeAdListener) {
        this.listener = listener
        // This forwards to an existing view model, so a listener set after a load still gets the
        // ad's events.
        viewModel?.listener = listener
    }

    override fun setInAppBrowserLauncher(inAppBrowserLauncher: AdnInAppBrowserLauncher) {
        // This is read only when a load succeeds, so it must be set before that point to reach the
        // view model.
        this.inAppBrowserLauncher = inAppBrowserLauncher
    }

    override fun load() {
        scope.launch {
            runCatching {
                // A failed Result becomes an exception that runCatching catches, so metadata and
                // assets are never requested without a bid.
                val bidResponse = sdkModule.fetchBidResponseUseCase(sdkModule.bidFetcherRepository, diagnosticReporter)
                    .invoke(AdnAdPlacement.NATIVE).getOrThrow()
                val metadata = sdkModule.loadNativeAdMetadataUseCase(sdkModule.nativeAdLoader)
                    .invoke(bidResponse).getOrThrow()
                sdkModule.loadNativeAdAssetsUseCase(sdkModule.nativeAdLoader).invoke(metadata).getOrThrow()
            }.onSuccess { ad ->
                val viewModel = sdkModule.nativeAdViewModel(activity, ad, inAppBrowserLauncher, diagnosticReporter)
                viewModel.listener = listener
                // This is stored before onAdLoaded is called, so a render made from inside that
                // callback finds the view model.
                this@NativeAdHandler.viewModel = viewModel
                (activity as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
                    // This is registered only when the activity is a LifecycleOwner; otherwise
                    // nothing here calls destroy.
                    override fun onDestroy(owner: LifecycleOwner) = viewModel.destroy()
                })
                listener?.onAdLoaded(ad.toPublicAdInfo())
            }.onFailure {
                // The message falls back to the exception's toString when its message is null.
                listener?.onAdLoadFailed(it.message ?: it.toString())
            }
        }
    }

    override fun render(interactionHandler: AdnNativeInteractionHandler): AdnNativeAdScope? {
        // This returns null until load has completed successfully, e.g. when render is called
        // right after load returns, because load is asynchronous.
        val viewModel = viewModel ?: return null
        // Element clicks from the app's views go straight to the view model.
        interactionHandler.onAdElementClick = viewModel::onAdElementClick
        return AdnNativeAdScope(AdnNativeAdRendererImpl(viewModel, interactionHandler), interactionHandler)
    }
}
