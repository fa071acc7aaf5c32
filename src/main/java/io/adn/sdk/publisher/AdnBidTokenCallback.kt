/*
 * Receives a bid token, or an error text when none is made.
 */
package io.adn.sdk.publisher

public interface AdnBidTokenCallback {
    public fun onBidTokenSuccess(token: String)

    public fun onBidTokenFailure(error: String)
}
