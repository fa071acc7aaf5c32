package io.adn.sdk.internal.data.dto

import kotlinx.serialization.Serializable

/**
 * One screen's layout settings as the bid sends them, all as strings: [ac] click enabled, [rs]
 * redirection strategy, [als] loading strategy, [lce] close on landing page; close button type,
 * delay, clickable ratio, position, size, color ([cbt], [cbde], [cbcr], [cbp], [cbs], [cbc]); mute
 * ([mbp], [mbs], [mbc]) and privacy ([prbp], [prbs], [prbc]) buttons; CTA enabled, position, size,
 * color, text color ([ctabe], [ctabp], [ctabs], [ctabc], [ctatc]); progress bar enabled, position,
 * color ([pbe], [pbp], [pbc]); store overlay delay and dismissable ([skbdd], [skbs]).
 */
@Serializable
internal data class CreativeConfigDto(
    val ac: String? = null,
    val rs: String? = null,
    val als: String? = null,
    val lce: String? = null,
    val cbt: String? = null,
    val cbde: String? = null,
    val cbcr: String? = null,
    val cbp: String? = null,
    val cbs: String? = null,
    val cbc: String? = null,
    val mbp: String? = null,
    val mbs: String? = null,
    val mbc: String? = null,
    val prbp: String? = null,
    val prbs: String? = null,
    val prbc: String? = null,
    val ctabe: String? = null,
    val ctabp: String? = null,
    val ctabs: String? = null,
    val ctabc: String? = null,
    val ctatc: String? = null,
    val pbe: String? = null,
    val pbp: String? = null,
    val pbc: String? = null,
    val skbdd: String? = null,
    val skbs: String? = null,
)
