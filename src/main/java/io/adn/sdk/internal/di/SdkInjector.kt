package io.adn.sdk.internal.di

import android.content.Context
import io.adn.sdk.internal.di.modules.sdkConfigsDataSource
import io.adn.sdk.internal.di.modules.sdkConfigsRepository

/**
 * Holds the [SdkModule] built at initialization; reading [sdkModule] before then throws.
 */
internal object SdkInjector {
    /**
     * Volatile so that a module set on one thread is seen on others.
     */
    @Volatile
    lateinit var sdkModule: SdkModule
        private set

    /**
     * Lets callers check before reading sdkModule, which throws when unset.
     */
    fun isInitialized(): Boolean = ::sdkModule.isInitialized

    fun initialize(appContext: Context) {
        // Calling this again replaces the module, and everything built lazily from it is rebuilt
        // on next read.
        sdkModule = SdkModule(appContext, sdkConfigsDataSource, sdkConfigsRepository)
    }
}
