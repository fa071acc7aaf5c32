/*
 * rememberLifecycleCountdownState keeps a countdown state that survives recreation through the
 * state's saver. LifecycleCountdown drives that state, decrementing it by one interval per tick
 * while the lifecycle owner is resumed.
 */
package io.adn.sdk.internal.ui.common.lifecycle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.delay

/**
 * The arguments only seed the first creation. A restored state keeps its saved values, and later
 * changes to the arguments are ignored.
 */
@Composable
internal fun rememberLifecycleCountdownState(
    durationMillis: Long,
    intervalMillis: Long,
): LifecycleCountdownState =
    rememberSaveable(saver = LifecycleCountdownState.saver) {
        LifecycleCountdownState(durationMillis, intervalMillis)
    }

/**
 * Counts down one interval at a time while the lifecycle is resumed, so time spent paused does
 * not count.
 */
@Composable
internal fun LifecycleCountdown(state: LifecycleCountdownState) {
    val lifecycleState by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    val isResumed = lifecycleState.isAtLeast(Lifecycle.State.RESUMED)
    // Leaving RESUMED changes the key and cancels the pending delay, so a partly elapsed interval
    // is lost. For example, pausing 800 ms into a 1000 ms interval counts none of those 800 ms.
    LaunchedEffect(state, isResumed) {
        while (isResumed && !state.isCountdownFinished) {
            delay(state.timeInterval)
            state.decrementTimeLeft()
        }
    }
}
