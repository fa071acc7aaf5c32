package io.adn.sdk.internal.data.repository

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import io.adn.sdk.internal.domain.repository.SdkSessionRepository

/**
 * Observes the whole app's lifecycle (ProcessLifecycleOwner) and tells the session repository
 * when the app enters and leaves the foreground.
 */
internal class AppLifecycleObserver(
    private val sdkSessionRepository: SdkSessionRepository,
) : DefaultLifecycleObserver {
    /**
     * With ProcessLifecycleOwner, onStop comes a short delay after the last activity stops, so a
     * rotation is not reported as backgrounding.
     */
    override fun onStart(owner: LifecycleOwner) {
        sdkSessionRepository.onAppForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        sdkSessionRepository.onAppBackground()
    }
}
