/*
 * Reads every text, ratio and URI once, at construction, from the view model's loaded native ad,
 * while the media and privacy views are built only on first access, on the view model's activity.
 */
package io.adn.sdk.publisher

import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import io.adn.sdk.R
import io.adn.sdk.internal.domain.model.ad.NativeAdAsset
import io.adn.sdk.internal.domain.model.ad.getTypedAssetById
import io.adn.sdk.internal.ui.nativead.NativeAdViewModel
import io.adn.sdk.internal.ui.nativead.compose.NativeAdMediaContent
import java.io.File

/**
 * Type codes that data() compares with each Data asset's type.
 */
private const val DATA_TYPE_ADVERTISER = 1
private const val DATA_TYPE_BODY = 2
private const val DATA_TYPE_CTA = 12
/**
 * About 1.78, used when the ad has no main media.
 */
private const val DEFAULT_ASPECT_RATIO = 16f / 9f

/**
 * What a loaded native ad hands the app. Texts the ad lacks are empty, and images it lacks are
 * [Uri.EMPTY]. The views are made once, and report their clicks through [interactionHandler]:
 * the main media view as [AdnClickElement.MainMedia], the privacy view as [AdnClickElement.Privacy].
 */
internal class AdnNativeAdRendererImpl(
    private val viewModel: NativeAdViewModel,
    private val interactionHandler: AdnNativeInteractionHandler,
) : AdnNativeAdRenderer {

    private val ad = viewModel.nativeAd

    /**
     * Composes nothing when the view model has no media view model.
     */
    override fun mainMediaComposable(onClicked: () -> Unit): @Composable () -> Unit = {
        viewModel.mediaViewModel?.let { NativeAdMediaContent(it, onClicked) }
    }

    /**
     * Built on first read; later reads return the same view.
     */
    override val mainMediaView: View by lazy {
        ComposeView(viewModel.activity).apply {
            setContent(mainMediaComposable { interactionHandler.notifyClick(AdnClickElement.MainMedia) })
        }
    }

    override val aspectRatio: Float = ad.mainMedia?.aspectRatio ?: DEFAULT_ASPECT_RATIO
    /**
     * Only the first Title asset counts; with none, the title is empty.
     */
    override val title: String = ad.assets.filterIsInstance<NativeAdAsset.Title>().firstOrNull()?.text.orEmpty()
    override val body: String = data(DATA_TYPE_BODY)
    override val advertiser: String = data(DATA_TYPE_ADVERTISER)
    override val callToAction: String = data(DATA_TYPE_CTA)
    override val iconUri: Uri = ad.iconMedia?.toUri() ?: Uri.EMPTY
    override val uuid: String = viewModel.uuid

    /**
     * Registered as the Privacy clickable when first read, so the handler knows of it only after
     * the app asks for the view.
     */
    override val privacyView: View by lazy {
        ImageView(viewModel.activity).apply {
            setImageResource(R.drawable.adn_ic_info)
            contentDescription = "Privacy"
            interactionHandler.addClickableView(AdnClickElement.Privacy, this)
        }
    }

    override fun customMedia(id: Int): Uri = ad.getTypedAssetById<NativeAdAsset.Image>(id)?.toUri() ?: Uri.EMPTY

    override fun customData(id: Int): String = ad.getTypedAssetById<NativeAdAsset.Data>(id)?.value.orEmpty()

    /**
     * With several Data assets of one type, the first wins.
     */
    private fun data(type: Int): String =
        ad.assets.filterIsInstance<NativeAdAsset.Data>().firstOrNull { it.type == type }?.value.orEmpty()

    /**
     * A stored resource gives a file URI from its filePath; otherwise the url is parsed.
     */
    private fun NativeAdAsset.Image.toUri(): Uri = resource?.let { Uri.fromFile(File(it.filePath)) } ?: Uri.parse(url)
}
