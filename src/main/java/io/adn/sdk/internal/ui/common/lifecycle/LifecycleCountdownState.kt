/*
 * Keeps a countdown in Compose state that the caller lowers one interval per call, and provides a
 * saver so it can be rebuilt from saved state. Because timeLeft is backed by a MutableLongState,
 * reading it inside composition causes recomposition when it changes.
 */
package io.adn.sdk.internal.ui.common.lifecycle

import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

internal class LifecycleCountdownState(initialTimeLeft: Long, val timeInterval: Long) {

    private val timeLeftState: MutableLongState

    init {
        require(initialTimeLeft >= 0L && timeInterval > 0L) {
            "Time left and interval must be non-negative and interval must be greater than zero."
        }
        timeLeftState = mutableLongStateOf(initialTimeLeft)
    }

    var timeLeft: Long
        get() = timeLeftState.longValue
        private set(newValue) {
            timeLeftState.longValue = newValue
        }

    fun decrementTimeLeft() {
        // Once zero is passed no further steps happen, but a step can overshoot. With 1000 left
        // and interval 300, the values are 700, 400, 100 and then -200, which isCountdownFinished
        // still treats as finished.
        if (timeLeft > 0L) timeLeft -= timeInterval
    }

    val isCountdownFinished: Boolean
        get() = timeLeft <= 0L

    companion object {
        /**
         * The state is saved as two Longs, and restore reads them through Number so any numeric
         * type is accepted.
         */
        val saver: Saver<LifecycleCountdownState, Any> = listSaver(
            save = { listOf(it.timeLeft, it.timeInterval) },
            restore = { list ->
                LifecycleCountdownState(
                    initialTimeLeft = (list[0] as Number).toLong(),
                    timeInterval = (list[1] as Number).toLong()
                )
            }
        )
    }
}
