/*
 * The mute button overlay: shown by default, size 26, opaque black, at the default mute position.
 */
package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

data class AdMuteConfig(
    val enabled: Boolean = true,
    override val position: LayoutPosition = LayoutConfigDefaults.MUTE_POSITION,
    override val size: Int = 26,
    override val color: Int = 0xFF000000.toInt(),
) : ButtonConfig
