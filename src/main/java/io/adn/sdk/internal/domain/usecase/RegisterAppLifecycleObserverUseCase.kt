package io.adn.sdk.internal.domain.usecase

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Adds the observer to the app's process lifecycle. Lifecycle observers may only be added on the
 * main thread, so this switches to it whatever the caller's dispatcher.
 */
internal class RegisterAppLifecycleObserverUseCase(
    private val lifecycleObserver: DefaultLifecycleObserver,
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            // The observer then gets start and stop events for the whole app process, not for one
            // activity.
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        }
    }
}
