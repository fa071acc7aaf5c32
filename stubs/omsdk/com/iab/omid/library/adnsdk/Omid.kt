// Stand-in for the IAB Open Measurement SDK for Android (com.iab.omid.library), which no package
// registry serves. Only the members io.adn.sdk.internal.thirdparty.omsdk calls, with the SDK's
// own rules on their order; it runs no measurement script and sends nothing.
package com.iab.omid.library.adnsdk

import android.content.Context

object Omid {
    private var active = false

    @JvmStatic
    fun activate(context: Context) {
        // Only sets a flag; the context goes unused.
        active = true
    }

    @JvmStatic
    fun isActive(): Boolean = active
}
