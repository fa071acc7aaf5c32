package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.PrivacyDataSource
import io.adn.sdk.internal.data.api.local.SdkConfigDataSource
import io.adn.sdk.internal.data.parser.GppDoNotSellParser
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository

/**
 * Consent: with [TcfMode.Enabled] and GDPR applying, purpose 1 (store and access information on a
 * device) must be consented in the TCF string; otherwise consent is not required. Do-not-sell:
 * the CCPA string's opt-out flag or a sale opt-out in the GPP string.
 */
internal class PrivacyRepositoryImpl(
    private val privacyDataSource: PrivacyDataSource,
    private val sdkConfigDataSource: SdkConfigDataSource,
    private val gppDoNotSellParser: GppDoNotSellParser,
) : PrivacyRepository {
    override val privacyInfo: PrivacyInfo
        get() = privacyDataSource.privacyInfo

    override fun syncPrivacyInfo(): PrivacyInfo {
        // With TCF mode off, GDPR is treated as not applying, whatever the stored flag says.
        val gdprApplies = sdkConfigDataSource.tcfMode == TcfMode.Enabled && privacyDataSource.gdprApplies
        // The first character is purpose 1. When GDPR applies, a null or empty string means no
        // consent.
        val hasUserConsent = !gdprApplies || privacyDataSource.purposeConsents?.firstOrNull() == '1'
        // The third character is the CCPA opt-out flag, e.g. "1YYN" gives 'Y'. A string too short
        // gives null, which is not an opt-out.
        val doNotSell = privacyDataSource.usPrivacyString?.getOrNull(2) == 'Y' ||
            privacyDataSource.gppString?.let(gppDoNotSellParser::isDoNotSell) == true
        // The result is also stored, so privacyInfo returns it until the next sync.
        return PrivacyInfo(hasUserConsent, doNotSell).also {
            privacyDataSource.privacyInfo = it
        }
    }
}
