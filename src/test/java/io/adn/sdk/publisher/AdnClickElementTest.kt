/*
 * Checks that AdnClickElement.from turns each listed element's key back into that element, that
 * "unknown" gives Unknown, and that any other key or null gives null.
 */
package io.adn.sdk.publisher

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Click element keys map back to their elements. */
class AdnClickElementTest {
    @Test
    fun keysMapToTheirElementsUnknownToUnknownAndAnythingElseToNull() {
        val elements = listOf(
            AdnClickElement.MainMedia, AdnClickElement.Cta, AdnClickElement.Icon, AdnClickElement.Title,
            AdnClickElement.Body, AdnClickElement.Advertiser, AdnClickElement.Close, AdnClickElement.StoreOverlay,
            AdnClickElement.Privacy, AdnClickElement.Unknown,
        )
        // The round trip keeps list order, so any element whose key maps elsewhere fails here.
        assertEquals(elements, elements.map { AdnClickElement.from(it.key) })
        assertEquals(AdnClickElement.Unknown, AdnClickElement.from("unknown"))
        assertNull(AdnClickElement.from("custom-button"))
        assertNull(AdnClickElement.from(null))
    }
}
