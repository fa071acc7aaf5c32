package io.adn.sdk.internal.data.api.local

import android.content.SharedPreferences
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo

/**
 * Reads the standard IAB consent keys a CMP stores in the default preferences, and keeps the
 * [privacyInfo] last synced from them. Until the first sync no consent is assumed.
 */
internal class PrivacyDataSource(sharedPreferencesDataSource: SharedPreferencesDataSource) {
    private val preferences: SharedPreferences = sharedPreferencesDataSource.sharedPreferences

    @Volatile
    var privacyInfo: PrivacyInfo = PrivacyInfo(hasUserConsent = false, doNotSell = false)

    /**
     * Device and user data may be used only with consent and without a do-not-sell request.
     */
    fun canUseData(): Boolean = privacyInfo.let { it.hasUserConsent && !it.doNotSell }

    /** IABTCF_gdprApplies: 1 when GDPR applies; CMPs store it as an Int, some as a String. */
    val gdprApplies: Boolean
        get() = preferences.all[KEY_GDPR_APPLIES]?.toString() == "1"

    /** IABTCF_PurposeConsents: one '0'/'1' per purpose, purpose 1 first. */
    val purposeConsents: String?
        get() = preferences.all[KEY_PURPOSE_CONSENTS] as? String

    /** IABUSPrivacy_String: the CCPA string, e.g. "1YYN". */
    val usPrivacyString: String?
        get() = preferences.all[KEY_US_PRIVACY] as? String

    /** IABGPP_HDR_GppString: the full GPP string. */
    val gppString: String?
        get() = preferences.all[KEY_GPP_STRING] as? String
}

/**
 * These names are fixed by the IAB specifications; a renamed key would never be found.
 */
private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"
private const val KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents"
private const val KEY_US_PRIVACY = "IABUSPrivacy_String"
private const val KEY_GPP_STRING = "IABGPP_HDR_GppString"
