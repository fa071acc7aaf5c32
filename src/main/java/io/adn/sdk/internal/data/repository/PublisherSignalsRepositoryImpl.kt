package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.PublisherSignalsDataSource
import io.adn.sdk.internal.domain.repository.PublisherSignalsRepository

/**
 * The JSON string is kept as given and only parsed when a token is built, so a malformed string
 * never fails here.
 */
internal class PublisherSignalsRepositoryImpl(
    private val publisherSignalsDataSource: PublisherSignalsDataSource,
) : PublisherSignalsRepository {
    override fun setSignalsJson(json: String) {
        publisherSignalsDataSource.signalsJson = json
    }

    /**
     * The map goes through setSignalsMap, apart from the JSON string property.
     */
    override fun setSignals(signals: Map<String, Any>) {
        publisherSignalsDataSource.setSignalsMap(signals)
    }
}
