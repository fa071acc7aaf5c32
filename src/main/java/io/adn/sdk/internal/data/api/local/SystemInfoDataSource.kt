package io.adn.sdk.internal.data.api.local

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import io.adn.sdk.internal.common.utils.toMegabytes

/**
 * Device signals read from the Android APIs. Properties and functions other than the build values
 * are read again on every access, so each bid token sees the state of that moment.
 */
internal class SystemInfoDataSource(private val context: Context) {

    /**
     * Build values are fixed for the process, so they are read once at construction.
     */
    val model: String = Build.MODEL
    val manufacturer: String = Build.MANUFACTURER
    val osVersion: String = Build.VERSION.RELEASE

    /**
     * The setting is 1 when on; a missing setting reads as off.
     */
    val isAirplaneModeEnabled: Boolean
        get() = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1

    val isBatterySaverEnabled: Boolean
        get() = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isPowerSaveMode

    /** True while the device is plugged in, from the sticky battery broadcast. */
    val isBatteryCharging: Boolean
        get() =
            (context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
                ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0

    val isBluetoothEnabled: Boolean
        get() = Settings.Global.getInt(context.contentResolver, Settings.Global.BLUETOOTH_ON, 0) == 1

    val isNightModeEnabled: Boolean
        get() =
            (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                Configuration.UI_MODE_NIGHT_YES

    /** True when media playback is audible: the music stream volume is above zero. */
    val isSoundEnabled: Boolean
        get() = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0

    /** Screen density in dots per inch. */
    val ppi: Int
        get() = context.resources.displayMetrics.densityDpi

    /**
     * True when the step detector reported a step within the last [WALKING_WINDOW_MS]; false when
     * the device has no step detector or the app may not read it.
     */
    val isWalking: Boolean
        get() = lastStepAt != 0L && SystemClock.elapsedRealtime() - lastStepAt < WALKING_WINDOW_MS

    /**
     * Written on the sensor callback thread and read by isWalking on any thread; 0 means no step
     * seen yet.
     */
    @Volatile
    private var lastStepAt = 0L

    private val audioManager: AudioManager
        get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Registers once per instance; without a step detector or sensor service, isWalking stays
     * false.
     */
    init {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR)?.let { stepDetector ->
            sensorManager.registerListener(
                object : SensorEventListener {
                    override fun onSensorChanged(event: SensorEvent) {
                        // elapsedRealtime keeps counting in deep sleep and ignores wall-clock
                        // changes, so the window stays exact.
                        lastStepAt = SystemClock.elapsedRealtime()
                    }

                    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
                },
                stepDetector,
                SensorManager.SENSOR_DELAY_NORMAL,
            )
        }
    }

    /** [Configuration.ORIENTATION_PORTRAIT] (1), [Configuration.ORIENTATION_LANDSCAPE] (2) or 0. */
    fun orientation(): Int = context.resources.configuration.orientation

    /** Battery charge in percent. */
    fun batteryLevel(): Int =
        (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)

    /**
     * Free bytes on the data partition, where app files live, converted by toMegabytes.
     */
    fun availableDiskSpaceInMB(): Double = StatFs(Environment.getDataDirectory().path).availableBytes.toMegabytes()

    fun totalDiskSpaceInMB(): Double = StatFs(Environment.getDataDirectory().path).totalBytes.toMegabytes()

    /**
     * The current interruption filter ([NotificationManager.INTERRUPTION_FILTER_ALL] 1 means do
     * not disturb is off); 0 (unknown) before Android 6.
     */
    fun doNotDisturbStatus(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).currentInterruptionFilter
        } else {
            // currentInterruptionFilter exists only from Android 6 (API 23).
            NotificationManager.INTERRUPTION_FILTER_UNKNOWN
        }

    /**
     * A wired headset or a Bluetooth A2DP output both count as a headset.
     */
    @Suppress("DEPRECATION")
    fun hasHeadset(): Boolean = audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn

    /** Languages of the enabled keyboard subtypes, e.g. "en_US", without repeats. */
    @Suppress("DEPRECATION")
    fun keyboardLanguages(): List<String> {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Each enabled input method can list several subtypes; subtypes without a locale are
        // dropped, and a locale shared by two keyboards appears once.
        return inputMethodManager.enabledInputMethodList
            .flatMap { inputMethodManager.getEnabledInputMethodSubtypeList(it, true) }
            .map { it.locale }
            .filter { it.isNotEmpty() }
            .distinct()
    }

    private companion object {
        /**
         * A step within the last 10 seconds counts as walking.
         */
        const val WALKING_WINDOW_MS = 10_000L
    }
}
