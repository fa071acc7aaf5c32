package io.adn.sdk.internal.data.parser

/**
 * Decodes the GPP header's section ids (Fibonacci-coded ranges) and checks the sections that
 * carry a sale opt-out: uspv1 (6, third character 'Y'), usnat (7) and usca (8) (SaleOptOut = 1).
 */
internal class GppDoNotSellParserImpl : GppDoNotSellParser {

    /**
     * Malformed input, such as a bad character or a header shorter than it claims, yields false
     * instead of throwing.
     */
    override fun isDoNotSell(gppString: String): Boolean =
        runCatching {
            val parts = gppString.split("~")
            val sectionIds = readSectionIds(BitReader(parts[0]))
            // Section ids pair with the '~'-separated sections in order; zip stops at the shorter
            // list.
            sectionIds.zip(parts.drop(1)).any { (id, section) -> isSaleOptOut(id, section) }
        }.getOrDefault(false)

    private fun isSaleOptOut(sectionId: Int, section: String): Boolean =
        when (sectionId) {
            // A string shorter than three characters counts as no opt-out.
            SECTION_USP_V1 -> section.getOrNull(2) == 'Y'
            SECTION_US_NAT -> saleOptOutAt(section, US_NAT_SALE_OPT_OUT_OFFSET)
            SECTION_US_CA -> saleOptOutAt(section, US_CA_SALE_OPT_OUT_OFFSET)
            else -> false
        }

    /** Reads the 2-bit SaleOptOut field of the core segment (before any '.'). */
    private fun saleOptOutAt(section: String, bitOffset: Int): Boolean {
        val reader = BitReader(section.substringBefore('.'))
        reader.skip(bitOffset)
        return reader.readInt(2) == SALE_OPTED_OUT
    }

    /**
     * Header: Type (6 bits), Version (6), then Range(Fibonacci): a 12-bit entry count, each entry
     * a range flag followed by Fibonacci-coded offsets from the previous id.
     */
    private fun readSectionIds(header: BitReader): List<Int> {
        // Skips Type and Version, 6 bits each.
        header.skip(12)
        val ids = mutableListOf<Int>()
        var last = 0
        // Example: count 1, range flag 0, offset 7 gives ids [7]; a range with offsets 7 and 1
        // gives [7, 8].
        repeat(header.readInt(12)) {
            if (header.readBit()) {
                val start = last + header.readFibonacci()
                val end = start + header.readFibonacci()
                ids += start..end
                // The next offset counts from the end of this range.
                last = end
            } else {
                last += header.readFibonacci()
                ids += last
            }
        }
        return ids
    }

    /** Reads bits, most significant first, from a base64url string (6 bits per character). */
    private class BitReader(encoded: String) {
        /**
         * Each character expands to its 6-bit index, e.g. 'D' (3) becomes "000011".
         */
        private val bits: String = encoded.map { char ->
            BASE64_URL.indexOf(char).also { require(it >= 0) { "Not base64url: $char" } }
                .toString(2).padStart(6, '0')
        }.joinToString("")
        private var position = 0

        fun skip(count: Int) {
            position += count
        }

        fun readBit(): Boolean = bits[position++] == '1'

        /**
         * Reading past the end throws, which isDoNotSell turns into false.
         */
        fun readInt(count: Int): Int = bits.substring(position, position + count).toInt(2).also { position += count }

        /** Sums F(i) (1, 2, 3, 5, ...) for each set bit until two set bits in a row end it. */
        fun readFibonacci(): Int {
            // Example: bits 0 1 0 1 1 give 2 + 5 = 7; the final 1 only terminates.
            var value = 0
            var previous = 1
            var current = 1
            var lastBit = false
            while (true) {
                val bit = readBit()
                if (bit && lastBit) return value
                if (bit) value += current
                lastBit = bit
                val next = previous + current
                previous = current
                current = next
            }
        }
    }
}

private const val BASE64_URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
private const val SECTION_USP_V1 = 6
private const val SECTION_US_NAT = 7
private const val SECTION_US_CA = 8
/** Version (6 bits) and six 2-bit notice fields come before SaleOptOut in usnat. */
private const val US_NAT_SALE_OPT_OUT_OFFSET = 18
/** Version (6 bits) and three 2-bit notice fields come before SaleOptOut in usca. */
private const val US_CA_SALE_OPT_OUT_OFFSET = 12
private const val SALE_OPTED_OUT = 1
