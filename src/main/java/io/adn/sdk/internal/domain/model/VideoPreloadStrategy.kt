package io.adn.sdk.internal.domain.model

/**
 * Whether an ad video is downloaded in full before display or streamed.
 */
internal enum class VideoPreloadStrategy {
    Download,
    Streaming;

    /**
     * A null delivery mode compares unequal to "streaming", so it falls back to Download.
     */
    companion object {
        /**
         * The VAST delivery "streaming" streams; "progressive", any other value or none downloads.
         */
        fun from(deliveryMode: String?): VideoPreloadStrategy =
            if (deliveryMode.equals("streaming", ignoreCase = true)) Streaming else Download
    }
}
