// Stand-in for the IAB Open Measurement SDK for Android (see Omid.kt): a session holds its ad view
// and follows the SDK's start/finish order; AdEvents reports load and impression once each.
package com.iab.omid.library.adnsdk.adsession

import android.view.View
import com.iab.omid.library.adnsdk.Omid
import com.iab.omid.library.adnsdk.adsession.media.VastProperties
import java.lang.ref.WeakReference

class AdSession private constructor(
    val configuration: AdSessionConfiguration,
    val context: AdSessionContext,
) {
    internal var isStarted = false
        private set
    internal var isFinished = false
        private set
    internal var adEvents: AdEvents? = null
    internal var hasMediaEvents = false
    private var adView: WeakReference<View>? = null

    fun registerAdView(adView: View) {
        if (isFinished) return
        this.adView = WeakReference(adView)
    }

    fun start() {
        if (isStarted) return
        isStarted = true
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        adView = null
    }

    internal fun checkStarted() {
        check(isStarted) { "AdSession is not started" }
        check(!isFinished) { "AdSession is finished" }
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext): AdSession {
            check(Omid.isActive()) { "Method called before OM SDK activation" }
            return AdSession(configuration, context)
        }
    }
}

class AdEvents private constructor(private val adSession: AdSession) {
    private var loaded = false
    private var impressionOccurred = false

    fun loaded() = markLoaded()

    fun loaded(vastProperties: VastProperties) {
        check(adSession.configuration.mediaEventsOwner == Owner.NATIVE) { "Cannot send loaded with VAST properties" }
        markLoaded()
    }

    /**
     * The stub checks only that the session is started; the IAB OM SDK also throws when the
     * session's impression owner is not NATIVE.
     */
    fun impressionOccurred() {
        adSession.checkStarted()
        if (impressionOccurred) return
        impressionOccurred = true
    }

    private fun markLoaded() {
        adSession.checkStarted()
        check(!loaded) { "Loaded event can only be sent once" }
        loaded = true
    }

    companion object {
        @JvmStatic
        fun createAdEvents(adSession: AdSession): AdEvents {
            check(!adSession.isFinished) { "AdSession is finished" }
            check(adSession.adEvents == null) { "AdEvents already exists for AdSession" }
            return AdEvents(adSession).also { adSession.adEvents = it }
        }
    }
}
