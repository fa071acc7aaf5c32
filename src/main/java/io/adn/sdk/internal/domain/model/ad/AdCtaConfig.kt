package io.adn.sdk.internal.domain.model.ad

import io.adn.sdk.internal.domain.constants.LayoutConfigDefaults
import io.adn.sdk.internal.domain.model.ui.LayoutPosition

/**
 * The call-to-action button; hidden unless the bid enables it.
 */
data class AdCtaConfig(
    val enabled: Boolean = false,
    override val position: LayoutPosition = LayoutConfigDefaults.CTA_POSITION,
    override val size: Int = 22,
    val text: String = "Install",
    override val color: Int = 0xFF4285F4.toInt(),
    val textColor: Int = 0xFFFFFFFF.toInt(),
) : ButtonConfig
