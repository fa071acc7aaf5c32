package io.adn.sdk.internal.data.api.local

/**
 * Holds the publisher signals as given: the last JSON string and the last map, each replaced by
 * the next call of its own kind. The bid token merges them, map entries last.
 */
internal class PublisherSignalsDataSource {
    @Volatile
    var signalsJson: String? = null

    @Volatile
    private var signals: Map<String, Any?>? = null

    fun setSignalsMap(map: Map<String, Any?>) {
        // Copies the map so later changes by the caller do not reach the stored signals.
        signals = map.toMap()
    }

    fun signalsMap(): Map<String, Any?>? = signals
}
