/*
 * Turns an ad placement into a parsed bid: it builds a request body that carries a bid token,
 * posts it, and maps the reply into a BidResponse. Every failure is returned as a failed Result
 * after conversion by toAdException, including one thrown by the token builder, the network call
 * or the mapper.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.mapper.AdRequestBodyBuilder
import io.adn.sdk.internal.data.mapper.mapToBidResponse
import io.adn.sdk.internal.data.parser.AdJsonParser
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.error.toAdException
import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.repository.BidFetcherRepository
import io.adn.sdk.internal.domain.repository.BidTokenRepository
import io.adn.sdk.publisher.AdnAdPlacement

/**
 * POSTs the request body, with a fresh bid token, to the placement's bid endpoint. An empty
 * reply is a no-fill; a reply that is not a bid is a parsing error.
 */
internal class BidFetcherRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val adRequestBodyBuilder: AdRequestBodyBuilder,
    private val adJsonParser: AdJsonParser,
    private val bidTokenRepository: BidTokenRepository,
) : BidFetcherRepository {

    override suspend fun fetchBid(placement: AdnAdPlacement): Result<BidResponse> = runCatching {
        val body = adRequestBodyBuilder.build(placement, bidTokenRepository.buildBidToken(placement))
        // The endpoint path ends with the placement name in lower case, so each placement posts to
        // its own bid path.
        val raw = remoteDataSource.post(BID_URL + placement.name.lowercase(), body)
        if (raw.isBlank()) throw AdException(AdError.NoFillError)
        // The inner runCatching turns any parse failure into BidResponseParsingError and keeps the
        // parser's message; without it, the outer recoverCatching would convert the raw parser
        // exception instead.
        val dto = runCatching { adJsonParser.parseBidResponse(raw) }
            .getOrElse { throw AdException(AdError.BidResponseParsingError, it.message) }
        // Mapping runs only on a non-blank, parsed reply, and anything it throws is still caught
        // by the outer runCatching.
        mapToBidResponse(placement, dto)
    }.recoverCatching { throw it.toAdException() }
}

private const val BID_URL = "https://bid.sdk.example/v1/bid/"
