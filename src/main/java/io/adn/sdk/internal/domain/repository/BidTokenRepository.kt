package io.adn.sdk.internal.domain.repository

import io.adn.sdk.publisher.AdnAdPlacement

/**
 * Builds the bid token a publisher passes to its mediation for the given placement.
 */
internal interface BidTokenRepository {
    /** The token: the token data as a Base64 protobuf message. */
    suspend fun buildBidToken(placement: AdnAdPlacement): String
}
