/*
 * Names the parts of a native ad that can be clicked, each with a string key, and from turns a key
 * back into one of the fixed objects.
 */
package io.adn.sdk.publisher

public sealed class AdnClickElement(public val key: String) {
    public companion object {
        /**
         * Keys must match exactly, so from("cta") gives Cta but from("Cta"), null or a Custom key
         * gives null rather than Unknown.
         */
        public fun from(type: String?): AdnClickElement? {
            return when (type) {
                MainMedia.key -> MainMedia
                Cta.key -> Cta
                Icon.key -> Icon
                Title.key -> Title
                Body.key -> Body
                Advertiser.key -> Advertiser
                Close.key -> Close
                StoreOverlay.key -> StoreOverlay
                Privacy.key -> Privacy
                Unknown.key -> Unknown
                else -> null
            }
        }
    }

    public data object MainMedia : AdnClickElement("mainMedia")
    public data object Cta : AdnClickElement("cta")
    public data object Icon : AdnClickElement("icon")
    public data object Title : AdnClickElement("title")
    public data object Body : AdnClickElement("body")
    public data object Advertiser : AdnClickElement("advertiser")
    public data object Close : AdnClickElement("close")
    public data object StoreOverlay : AdnClickElement("storeOverlay")
    public data object Privacy : AdnClickElement("privacy")

    public data object Unknown : AdnClickElement("unknown")

    /**
     * A plain class, so two Custom values with the same key are not equal.
     */
    public class Custom(customType: String) : AdnClickElement(customType)
}
