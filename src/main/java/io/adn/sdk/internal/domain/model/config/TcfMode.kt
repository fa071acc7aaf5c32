package io.adn.sdk.internal.domain.model.config

/**
 * Whether the IAB TCF consent a CMP stored decides user consent ([Enabled]) or is not read
 * ([Disabled]).
 */
internal enum class TcfMode(val value: Int) {
    /**
     * value is the Int a publisher passes; from maps it back, e.g. 0 gives Disabled.
     */
    Disabled(0),
    Enabled(1);

    companion object {
        /**
         * An unknown value gives the default, [Enabled].
         */
        fun from(value: Int): TcfMode = entries.firstOrNull { it.value == value } ?: Enabled
    }
}
