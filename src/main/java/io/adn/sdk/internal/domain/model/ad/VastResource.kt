package io.adn.sdk.internal.domain.model.ad

/**
 * A companion resource; the one with the lowest [priority] is displayed.
 */
internal sealed class VastResource {
    /**
     * Compared across all three resource kinds, and the lowest value wins whatever the kind.
     */
    abstract val priority: Int

    data class Image(val url: String, override val priority: Int) : VastResource()

    data class Html(val content: String, override val priority: Int) : VastResource()

    data class IFrame(
        val url: String,
        val delivery: IFrameDelivery,
        override val priority: Int,
    ) : VastResource()
}
