/*
 * Reports whether SDK initialization succeeded, or the error text if it failed.
 */
package io.adn.sdk.publisher

public interface AdnInitializationCallback {
    public fun onInitializationSuccess()

    public fun onInitializationFailure(error: String)
}
