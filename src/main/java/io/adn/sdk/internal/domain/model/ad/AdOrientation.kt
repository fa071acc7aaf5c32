/*
 * The screen orientation a bid may ask its ad to use.
 */
package io.adn.sdk.internal.domain.model.ad

enum class AdOrientation {
    Portrait,
    Landscape,
}
