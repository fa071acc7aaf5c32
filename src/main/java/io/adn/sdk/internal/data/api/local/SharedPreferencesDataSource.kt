package io.adn.sdk.internal.data.api.local

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's default preferences: consent management platforms write the IAB consent keys there,
 * and the SDK keeps its own `sdk_`-prefixed keys beside them.
 */
internal class SharedPreferencesDataSource(context: Context) {
    /**
     * The same file PreferenceManager.getDefaultSharedPreferences opens: package name plus
     * "_preferences", private to the app.
     */
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
}
