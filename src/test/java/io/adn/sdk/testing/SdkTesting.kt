package io.adn.sdk.testing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import io.adn.sdk.internal.domain.management.SdkInitializer
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnInitializationCallback
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.Shadows.shadowOf

/**
 * SdkManager keeps one SdkInitializer for the whole JVM, while each Robolectric test has its own
 * Application: these helpers let a test initialize the SDK afresh on its own Application.
 */
object SdkTesting {
    /** Marks the SDK as not initialized, so the next SdkManager.initialize builds it again. */
    fun resetSdk() {
        // The private static field is read with get(null); renaming sdkInitializer or initialized
        // breaks this only at run time.
        val initializer = SdkManager::class.java.getDeclaredField("sdkInitializer")
            .apply { isAccessible = true }.get(null) as SdkInitializer
        (SdkInitializer::class.java.getDeclaredField("initialized")
            .apply { isAccessible = true }.get(initializer) as AtomicBoolean).set(false)
    }

    /** Resets, then initializes on the test's Application; returns the callback's answer. */
    fun initializeSdk(context: Context = ApplicationProvider.getApplicationContext()): String {
        // Without the reset, initialize would keep the state built on an earlier test's
        // Application.
        resetSdk()
        // Stays "no answer" if neither callback runs before initialize returns.
        var answer = "no answer"
        SdkManager.initialize(context, object : AdnInitializationCallback {
            override fun onInitializationSuccess() { answer = "success" }
            override fun onInitializationFailure(error: String) { answer = error }
        })
        return answer
    }

    /**
     * Draws [screen] as a device does each frame. Robolectric draws nothing by itself, and Compose
     * lays out content added after the first layout only when it is drawn.
     */
    fun draw(screen: View) = screen.draw(Canvas(Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)))

    /** Runs the main looper until [condition] holds (about 10 s at most); returns whether it did. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        // 1,000 rounds with 10 ms sleeps: about 10 s, plus the time spent idling.
        repeat(1_000) {
            // idle() runs only tasks already due and does not move the looper's clock, unlike
            // idleFor.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }
}
