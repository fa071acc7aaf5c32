/*
 * Each subclass fixes the event name and seeds properties in its constructor, and its update
 * methods add more while the operation runs. build snapshots them into a DiagnosticEvent with a
 * random id and the current time. It merges the reporter's tags over the properties, so a tag with
 * the same key replaces the property. bidId and campaignId stay null unless a subclass overrides
 * them.
 */
package io.adn.sdk.internal.domain.model.analytics

import io.adn.sdk.internal.domain.model.ad.BidResponse
import io.adn.sdk.internal.domain.model.ad.DismissOrigin
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEntity
import io.adn.sdk.internal.domain.model.ad.FullscreenAdScene
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.deliveryAnalyticsMode
import io.adn.sdk.internal.domain.model.ad.toAnalyticsType
import io.adn.sdk.internal.domain.model.config.TcfMode
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.model.ui.RenderingState
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnClickElement
import java.util.UUID

/**
 * A diagnostic event in the making: its name and the properties gathered while the operation runs.
 * The same builder is passed to reportStart and then to reportSuccess or reportFailure, so the
 * reporter can tell the duration between them.
 */
internal sealed class DiagnosticEventBuilder(private val name: String) {

    /**
     * Set when the start is reported; null until then.
     */
    var startDate: Long? = null

    /**
     * Values may be null, and a null value is still sent as a key.
     */
    protected val properties = mutableMapOf<String, Any?>()

    /**
     * These are open getters, so builders tied to a bid can report its ids.
     */
    protected open val bidId: String? get() = null
    protected open val campaignId: String? get() = null

    /**
     * This can be called more than once, and each call gives a new id and creation date for the
     * same properties.
     */
    fun build(
        adPlacement: String?,
        extraInitDebug: String?,
        sdkInitDate: Long?,
        sdkSessionId: String?,
        tags: Map<String, Any?>,
    ): DiagnosticEvent =
        DiagnosticEvent(
            id = UUID.randomUUID().toString(),
            creationDate = System.currentTimeMillis(),
            name = name,
            extraInitDebug = extraInitDebug,
            bidId = bidId,
            campaignId = campaignId,
            sdkInitDate = sdkInitDate,
            sdkSessionId = sdkSessionId,
            adPlacement = adPlacement,
            tags = properties + tags,
        )

    /**
     * Shared by the scene-level builders so that their scene keys are named alike.
     */
    protected fun putScene(scene: FullscreenAdScene) {
        properties["scene_index"] = scene.index
        properties["scene_id"] = scene.id
    }

    /**
     * Carries only the reporter's tags and no properties of its own.
     */
    class TokenGeneration : DiagnosticEventBuilder("token_generation")

    class OmidScriptDownload(url: String) : DiagnosticEventBuilder("omid_script_download") {
        init {
            properties["url"] = url
        }
    }

    class OmidSdkInit : DiagnosticEventBuilder("omid_sdk_init")

    class InitApiCall : DiagnosticEventBuilder("init_api_call")

    class PrivacyInit : DiagnosticEventBuilder("privacy_init") {
        fun updatePrivacyProperties(tcfMode: TcfMode, privacyInfo: PrivacyInfo) {
            // The TCF mode is stored as the enum value itself, not its name.
            properties["tcf_mode"] = tcfMode
            properties["has_user_consent"] = privacyInfo.hasUserConsent
            properties["do_not_sell"] = privacyInfo.doNotSell
        }
    }

    class NativeAdShow(asset: NativeAdAsset.Media) : DiagnosticEventBuilder("native_ad_show") {
        init {
            // Both values come from the media asset, so video and image shows report differently.
            properties["creative_type"] = asset.toAnalyticsType()
            properties["delivery_mode"] = asset.deliveryAnalyticsMode()
        }

        /**
         * Forgets the start and the buffering position of an earlier visible period.
         */
        fun resetState() {
            // Clearing the start lets the next reported start begin a fresh visible period.
            startDate = null
            // The key is removed rather than set to null, so a period without buffering sends no
            // such key.
            properties.remove(BUFFERING_POSITION)
        }

        fun updateBufferingPosition(positionSec: Double) {
            // This overwrites any earlier value, so only the latest position of the period is
            // kept.
            properties[BUFFERING_POSITION] = positionSec
        }
    }

    class FullscreenAdShow(ad: FullscreenAdEntity) : DiagnosticEventBuilder("fullscreen_ad_show") {
        /**
         * Taken once at construction from the ad's extra.
         */
        override val bidId: String? = ad.extra.id
        override val campaignId: String? = ad.extra.campaignId

        init {
            // This counts the scenes of the whole ad, e.g. 3 for an ad made of a video, an image
            // and an HTML scene.
            properties["scene_count"] = ad.scenes.size
        }

        fun updateCloseSourceProperty(dismissOrigin: DismissOrigin) {
            // A later call replaces the earlier origin.
            properties["close_source"] = dismissOrigin
        }
    }

    class FullscreenSceneShow(scene: FullscreenAdScene) : DiagnosticEventBuilder("fullscreen_scene_show") {
        init {
            putScene(scene)
        }

        fun updateAutoCloseProperty(autoClose: Boolean) {
            properties["auto_close"] = autoClose
        }

        fun updateBufferingPosition(positionSec: Double) {
            properties[BUFFERING_POSITION] = positionSec
        }
    }

    class FullscreenAdClick(scene: FullscreenAdScene) : DiagnosticEventBuilder("fullscreen_ad_click") {
        init {
            putScene(scene)
        }

        fun updateElementIdProperty(element: AdnClickElement) {
            // Records the element's key rather than its enum name.
            properties["element_id"] = element.key
        }
    }

    /**
     * The bid request of an ad load.
     */
    class BidRequest(placement: AdnAdPlacement) : DiagnosticEventBuilder("bid_request") {
        init {
            // For example, NATIVE is recorded as native.
            properties["placement"] = placement.name.lowercase()
        }
    }

    /**
     * The VAST, scene and asset loading of a fullscreen ad, for the bid it loads.
     */
    class FullscreenAdLoad(bidResponse: BidResponse) : DiagnosticEventBuilder("fullscreen_ad_load") {
        /**
         * Unlike BidRequest, load events carry the bid and campaign ids.
         */
        override val bidId: String? = bidResponse.bidExtra.id
        override val campaignId: String? = bidResponse.bidExtra.campaignId
    }

    class FullscreenSceneSkipped(
        scene: FullscreenAdScene,
        renderingState: RenderingState,
    ) : DiagnosticEventBuilder("fullscreen_scene_skipped") {
        init {
            putScene(scene)
            // The state's simple class name, e.g. Failure.
            properties["rendering_state"] = renderingState::class.simpleName
            // This holds the error's enum name, or null when the state is not a Failure or has no
            // exception or error.
            properties["error_code"] = (renderingState as? RenderingState.Failure)?.exception?.error?.name
        }
    }
}

/**
 * A shared key, so native and fullscreen show events report buffering under the same name.
 */
private const val BUFFERING_POSITION = "buffering_position_sec"
