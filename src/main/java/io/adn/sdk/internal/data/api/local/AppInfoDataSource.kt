package io.adn.sdk.internal.data.api.local

import android.content.Context

/**
 * Reads the app version once at construction, so later changes are not seen by this instance.
 */
internal class AppInfoDataSource(val context: Context) {

    /**
     * Version name for Application, or an empty string if it can't be read.
     */
    val appVersion: String =
        runCatching {
            // Any failure here, including a missing package, falls back to the empty string below.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        }.getOrElse {
            ""
        }

    /**
     * Bundle ID for the application: the package name.
     */
    val appBundleId: String = context.packageName
}
