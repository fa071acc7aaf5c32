package io.adn.sdk.internal.domain.repository

/**
 * Publisher signals for the bid token: a JSON object string and/or a map; on a shared key the
 * map entry wins.
 */
internal interface PublisherSignalsRepository {
    fun setSignalsJson(json: String)

    /**
     * Example: JSON {"a":1} with a map holding a=2 gives a=2.
     */
    fun setSignals(signals: Map<String, Any>)
}
