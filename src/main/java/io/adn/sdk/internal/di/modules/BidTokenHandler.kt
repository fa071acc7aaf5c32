package io.adn.sdk.internal.di.modules

import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One bid token request of a publisher for [placement], answered through [callback].
 */
internal fun bidTokenHandler(
    placement: AdnAdPlacement,
    callback: AdnBidTokenCallback,
    sdkInitializer: SdkInitializer,
): BidTokenHandler = BidTokenHandler(placement, callback, sdkInitializer)

internal class BidTokenHandler(
    private val placement: AdnAdPlacement,
    private val callback: AdnBidTokenCallback,
    private val sdkInitializer: SdkInitializer,
) {
    /**
     * Before initialization the callback hears the failure at once; otherwise the token is built
     * on a background thread and the callback is answered on the main thread.
     */
    fun fetch() {
        // Checked before sdkModule is read, because reading it before initialization throws.
        if (!sdkInitializer.isInitialized()) {
            callback.onBidTokenFailure("SDK is not initialized")
            return
        }
        // A new scope per fetch that nothing cancels, so the callback is answered even after the
        // caller has gone.
        CoroutineScope(Dispatchers.IO).launch {
            val result = SdkInjector.sdkModule.getBidTokenUseCase(placement).invoke()
            // Both outcomes are delivered on the main thread.
            withContext(Dispatchers.Main) {
                result
                    .onSuccess { callback.onBidTokenSuccess(it) }
                    .onFailure { callback.onBidTokenFailure(it.message ?: AdError.UnknownError.name) }
            }
        }
    }
}
