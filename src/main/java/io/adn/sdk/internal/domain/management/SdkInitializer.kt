package io.adn.sdk.internal.domain.management

import android.content.Context
import io.adn.sdk.internal.common.logger.Logger
import io.adn.sdk.internal.common.utils.utcNow
import io.adn.sdk.internal.di.SdkInjector
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.publisher.AdnInitializationCallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initializes the SDK once: builds the dependency graph on the application context, applies the
 * remote init config cached by the previous session, and starts the post-initialization tasks.
 * Later calls only answer the callback.
 */
internal class SdkInitializer {
    private val initialized = AtomicBoolean(false)

    /**
     * Synchronized so concurrent first calls cannot both build the graph. The atomic flag lets
     * isInitialized read without the lock.
     */
    @Synchronized
    fun initialize(context: Context, callback: AdnInitializationCallback) {
        if (initialized.get()) {
            callback.onInitializationSuccess()
            return
        }
        runCatching {
            SdkInjector.initialize(context.applicationContext)
            val sdkModule = SdkInjector.sdkModule
            // A config cached by the previous session applies now; with none cached, the defaults
            // stay.
            sdkModule.remoteInitConfigCacheDataSource.getCachedConfig()?.let(sdkConfigsDataSource::setRemoteInitConfig)
            sdkModule.postInitializationUseCase().invoke()
        }.onSuccess {
            sdkConfigsDataSource.sdkInitDate = utcNow()
            // Set only after every step succeeded, so the next call retries a failed attempt.
            initialized.set(true)
            callback.onInitializationSuccess()
        }.onFailure {
            Logger.e(TAG, it)
            callback.onInitializationFailure(it.message ?: it.javaClass.simpleName)
        }
    }

    fun isInitialized(): Boolean = initialized.get()
}

private const val TAG = "SdkInitializer"
