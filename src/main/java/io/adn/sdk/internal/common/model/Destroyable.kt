package io.adn.sdk.internal.common.model

/**
 * Something that holds resources until [destroy] releases them.
 */
internal interface Destroyable {
    fun destroy()
}
