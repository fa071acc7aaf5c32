package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.parser.VastParser
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.repository.VastLoader

/**
 * Markup starting with "http" is fetched first; anything else is parsed as VAST XML.
 */
internal class VastLoaderImpl(
    private val vastParser: VastParser,
    private val remoteDataSource: RemoteDataSource,
) : VastLoader {

    /**
     * Every failure, whether fetching or parsing, reaches the caller converted by toAdException.
     */
    override suspend fun load(markup: String): Result<VastAdEntity> = runCatching {
        // Trimmed so leading whitespace or a newline does not hide the "http" prefix.
        val trimmed = markup.trim()
        // The match is case-sensitive; "https" URLs match too.
        val xml = if (trimmed.startsWith("http")) remoteDataSource.get(trimmed) else trimmed
        vastParser.parse(xml)
    }.recoverCatching { throw it.toAdException() }
}
