/*
 * Parses a VAST XML string with the platform DOM parser and maps the first Ad that has an InLine
 * into a VastAdEntity. parse walks the Creatives, sending each Linear to parseLinear and each
 * Companion to parseCompanion, then collects the Impression URLs and the Extension tracking. The
 * element helpers look only at direct child elements, except descendants. Unparseable XML, a
 * missing InLine, or a Linear with no media file raises AdException with VastParsingError; other
 * missing nodes give null or empty lists.
 */
package io.adn.sdk.internal.data.parser

import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.domain.error.AdError
import io.adn.sdk.internal.domain.error.AdException
import io.adn.sdk.internal.domain.model.VideoMetadata
import io.adn.sdk.internal.domain.model.ad.IFrameDelivery
import io.adn.sdk.internal.domain.model.ad.VastAdEntity
import io.adn.sdk.internal.domain.model.ad.VastCreative
import io.adn.sdk.internal.domain.model.ad.VastExtension
import io.adn.sdk.internal.domain.model.ad.VastResource
import io.adn.sdk.internal.domain.model.ad.VastTracking
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

/**
 * Parses the InLine ad of a VAST document. Each linear creative and each companion becomes one
 * creative, in document order. A companion resource's priority is its `priority` attribute, or by
 * default HTML before iframe before static image (lower value wins). The companion's type is its
 * `renderingMode` (VAST 4.1, e.g. "end-card"), else its `adType`.
 */
internal class VastParser {

    fun parse(xml: String): VastAdEntity {
        // Any parser failure is rethrown as AdException, carrying the parser's message, so callers
        // deal with one error type.
        val root = runCatching {
            DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(xml.byteInputStream()).documentElement
        }.getOrElse { throw AdException(AdError.VastParsingError, it.message) }
        // Ads are tried in order, and an Ad with no InLine child is skipped. For example, a
        // Wrapper ad followed by an InLine ad uses the second one.
        val inLine = root.children("Ad").firstNotNullOfOrNull { it.child("InLine") }
            ?: throw AdException(AdError.VastParsingError, "No InLine ad")

        // The flatMap keeps document order: a Creative with a Linear and two companions yields the
        // Linear, then both companions, all sharing this creative id.
        val creatives = inLine.child("Creatives")?.children("Creative").orEmpty().flatMap { creative ->
            val creativeId = creative.getAttribute("id")
            listOfNotNull(creative.child("Linear")?.let { parseLinear(creativeId, it) }) +
                creative.child("CompanionAds")?.children("Companion").orEmpty()
                    .map { parseCompanion(creativeId, it) }
        }
        return VastAdEntity(
            creatives = creatives,
            impressionTracking = inLine.children("Impression").mapNotNull { it.text() },
            extensions = inLine.child("Extensions")?.children("Extension").orEmpty().map { extension ->
                VastExtension(
                    name = extension.getAttribute("type"),
                    customEvents = extension.descendants("Tracking").mapNotNull { it.text() },
                )
            },
        )
    }

    private fun parseLinear(creativeId: String, linear: Element): VastCreative.Linear {
        // Blank MediaFile entries are dropped before the choice is made, which is why text() can
        // be forced non-null below.
        val mediaFiles = linear.child("MediaFiles")?.children("MediaFile").orEmpty()
            .filter { it.text() != null }
        // The first video/mp4 file wins, otherwise the first remaining file; for a webm file
        // followed by an mp4 file, the mp4 file is picked.
        val mediaFile = mediaFiles.firstOrNull { it.getAttribute("type") == "video/mp4" }
            ?: mediaFiles.firstOrNull()
            ?: throw AdException(AdError.VastParsingError, "Linear creative without media file")
        val videoClicks = linear.child("VideoClicks")
        return VastCreative.Linear(
            id = creativeId,
            mediaFileUrl = mediaFile.text()!!,
            deliveryMode = mediaFile.getAttribute("delivery").ifEmpty { null },
            clickThroughUrl = videoClicks?.child("ClickThrough")?.text(),
            clickTracking = videoClicks?.children("ClickTracking").orEmpty().mapNotNull { it.text() },
            tracking = linear.child("TrackingEvents")?.children("Tracking").orEmpty().mapNotNull { tracking ->
                tracking.text()?.let { VastTracking(tracking.getAttribute("event"), it) }
            },
            videoMetadata = VideoMetadata(
                durationMs = linear.child("Duration")?.text()?.let(::parseDurationMs),
                bitrateKbps = mediaFile.getAttribute("bitrate").toIntOrNull(),
                fileSizeBytes = mediaFile.getAttribute("fileSize").toLongOrNull(),
            ),
        )
    }

    private fun parseCompanion(creativeId: String, companion: Element): VastCreative.Companion {
        // Only HTML, iframe and static resources are kept. Other child elements, such as
        // CompanionClickThrough, and resources with blank content map to null and drop out.
        val resources = companion.childElements().mapNotNull { element ->
            val content = element.text() ?: return@mapNotNull null
            val priority = element.getAttribute("priority").toIntOrNull()
            when (element.tagName) {
                "HTMLResource" -> VastResource.Html(content, priority ?: HTML_PRIORITY)
                "IFrameResource" -> VastResource.IFrame(
                    url = content,
                    delivery = if (element.getAttribute("delivery") == "download") {
                        IFrameDelivery.DOWNLOAD
                    } else {
                        IFrameDelivery.STREAMING
                    },
                    priority = priority ?: IFRAME_PRIORITY,
                )
                "StaticResource" -> VastResource.Image(content, priority ?: IMAGE_PRIORITY)
                else -> null
            }
        }
        return VastCreative.Companion(
            id = companion.getAttribute("id").ifEmpty { creativeId },
            type = companion.getAttribute("renderingMode").ifEmpty { companion.getAttribute("adType") }
                .ifEmpty { null },
            resources = resources,
            clickThroughUrl = companion.child("CompanionClickThrough")?.text(),
            clickTracking = companion.children("CompanionClickTracking").mapNotNull { it.text() },
        )
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" to milliseconds; null when malformed.
     */
    private fun parseDurationMs(value: String): Long? {
        // For example, "00:01:30.500" splits into 0, 1 and 30.5: the 60 whole seconds are scaled
        // by SECOND_MILLIS, and 30.5 is scaled and then truncated by toLong. A string with only
        // two parts, such as "01:30", returns null.
        val parts = value.split(":")
        if (parts.size != 3) return null
        val hours = parts[0].toLongOrNull() ?: return null
        val minutes = parts[1].toLongOrNull() ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        return (hours * 3600 + minutes * 60) * SECOND_MILLIS + (seconds * SECOND_MILLIS).toLong()
    }
}

/**
 * Keeps only element nodes, so text, comment and CDATA nodes between tags are skipped.
 */
private fun Element.childElements(): List<Element> =
    (0 until childNodes.length).mapNotNull { childNodes.item(it) as? Element }

private fun Element.children(name: String): List<Element> = childElements().filter { it.tagName == name }

private fun Element.child(name: String): Element? = childElements().firstOrNull { it.tagName == name }

/**
 * getElementsByTagName matches all descendants in document order, not only direct children.
 */
private fun Element.descendants(name: String): List<Element> =
    getElementsByTagName(name).let { nodes -> (0 until nodes.length).map { nodes.item(it) as Element } }

/**
 * The trimmed text (CDATA included), or null when blank.
 */
private fun Element.text(): String? = textContent?.trim()?.ifEmpty { null }

/**
 * An explicit priority attribute overrides these defaults, so a static image with priority="0"
 * ranks ahead of a default HTML resource.
 */
private const val HTML_PRIORITY = 1
private const val IFRAME_PRIORITY = 2
private const val IMAGE_PRIORITY = 3
