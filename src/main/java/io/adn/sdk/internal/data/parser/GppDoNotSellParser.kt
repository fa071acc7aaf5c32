package io.adn.sdk.internal.data.parser

/**
 * Reads the do-not-sell (sale opt-out) choice from an IAB GPP string.
 */
internal interface GppDoNotSellParser {
    /**
     * @return true when a US section of [gppString] records that the user opted out of sale;
     * false otherwise, including for a string that cannot be read.
     */
    fun isDoNotSell(gppString: String): Boolean
}
