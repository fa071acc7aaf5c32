/*
 * Drives the session, privacy and config repositories directly on the app's shared preferences,
 * with SdkConfigDataSource holding the remote config. The session repository reads time through a
 * lambda, so time moves only when the test adds to now. Each test scripts a sequence of calls and
 * checks the values the repositories then expose.
 */
package io.adn.sdk.internal.data.repository

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.api.local.SharedPreferencesDataSource
import io.adn.sdk.internal.data.parser.GppDoNotSellParserImpl
import io.adn.sdk.internal.domain.model.config.RemoteInitConfig
import io.adn.sdk.internal.domain.model.config.TcfMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Core rules: session timeout, privacy gate, GPP do-not-sell, ignored settings. */
@RunWith(AndroidJUnit4::class)
class SdkCoreRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val preferencesDataSource = SharedPreferencesDataSource(context)
    private val preferences = preferencesDataSource.sharedPreferences
    private val configDataSource = SdkConfigDataSource()

    @Test
    fun aNewSessionStartsOnlyAfterTheInactivityTimeout() {
        configDataSource.setRemoteInitConfig(RemoteInitConfig(sessionInactivityDurationSeconds = 60))
        var now = 1_000_000L
        val sessions = SdkSessionRepositoryImpl(preferencesDataSource, SdkConfigRepositoryImpl(configDataSource)) { now }
        sessions.trackAppOpen()
        val firstStart = sessions.appOpenDate
        assertEquals(1, sessions.sessionCount)

        // 10 s in the foreground, then 59 s away: under the 60 s timeout, so the session
        // continues.
        now += 10_000
        sessions.onAppBackground()
        now += 59_000
        sessions.onAppForeground()
        assertEquals(1, sessions.sessionCount)

        // 5 s more in the foreground, then exactly 60 s away: reaching the timeout starts session
        // 2.
        now += 5_000
        sessions.onAppBackground()
        now += 60_000
        sessions.onAppForeground()
        assertEquals(2, sessions.sessionCount)
        assertEquals(firstStart, sessions.previousSessionStartDate)
        // trackAppOpen ran once, so the open count stays 1 though two sessions began.
        assertEquals(1, sessions.appOpenCount)
        // Only foreground stretches count: 10,000 plus 5,000 ms, without the two absences.
        assertEquals(15_000L, sessions.totalForegroundTime)
    }

    @Test
    fun dataMayBeUsedOnlyWithConsentAndWithoutDoNotSell() {
        val privacy = PrivacyDataSource(preferencesDataSource)
        val repository = PrivacyRepositoryImpl(privacy, configDataSource, GppDoNotSellParserImpl())
        assertFalse("no consent before the first sync", privacy.canUseData())
        // With no consent signals stored, the first sync grants consent.
        assertTrue(repository.syncPrivacyInfo().hasUserConsent)
        assertTrue(privacy.canUseData())

        // With GDPR applying, consent follows the first character of the purpose-consent string:
        // "0111" withholds it and "1000" grants it.
        preferences.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_PurposeConsents", "0111").commit()
        assertFalse(repository.syncPrivacyInfo().hasUserConsent)
        assertFalse(privacy.canUseData())
        preferences.edit().putString("IABTCF_PurposeConsents", "1000").commit()
        repository.syncPrivacyInfo()
        assertTrue(privacy.canUseData())

        // The US Privacy opt-out sets doNotSell, which blocks data use even with consent.
        preferences.edit().putString("IABUSPrivacy_String", "1YYN").commit()
        assertTrue(repository.syncPrivacyInfo().doNotSell)
        assertFalse(privacy.canUseData())
    }

    @Test
    fun gppSaleOptOutMeansDoNotSell() {
        val parser = GppDoNotSellParserImpl()
        assertTrue(parser.isDoNotSell("DBABLA~BVVag")) // usnat, SaleOptOut = 1
        assertFalse(parser.isDoNotSell("DBABLA~BVVqg")) // usnat, SaleOptOut = 2
        assertTrue(parser.isDoNotSell("DBABBg~BVY")) // usca, SaleOptOut = 1
        assertTrue(parser.isDoNotSell("DBACTY~1YYN~BVVqg")) // uspv1 opted out, usnat not
        // A GPP string without a sale opt-out, and text that is not GPP, both mean no do-not-sell.
        assertFalse(parser.isDoNotSell("DBACNY~CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA~1YNN"))
        assertFalse(parser.isDoNotSell("not a gpp string"))
    }

    @Test
    fun unknownKeysAndWrongTypesAreIgnored() {
        val repository = SdkConfigRepositoryImpl(configDataSource)
        // A Boolean sets the flag; the later String "false" is ignored, so the flag stays on.
        repository.setParameter("enable_self_attribution_tracking", true)
        repository.setParameter("tcf_mode", 0)
        repository.setParameter("enable_self_attribution_tracking", "false")
        // tcf_mode accepts 0 and later "1" but ignores the Double 1.0; the unknown key has no
        // effect.
        repository.setParameter("tcf_mode", 1.0)
        repository.setParameter("no_such_key", 1)
        assertTrue(repository.isSelfAttributionTrackingEnabled)
        assertEquals(TcfMode.Disabled, repository.tcfMode)
        repository.setParameter("tcf_mode", "1")
        assertEquals(TcfMode.Enabled, repository.tcfMode)
    }
}
