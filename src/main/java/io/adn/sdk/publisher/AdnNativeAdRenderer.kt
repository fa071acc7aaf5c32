/*
 * Read-only ad content for publisher layouts: main media as a View or as a composable, text, icon,
 * privacy view and an id.
 */
package io.adn.sdk.publisher

import android.net.Uri
import android.view.View
import androidx.compose.runtime.Composable

/**
 * A layout and rendering information for the ad.
 *
 */
public sealed interface AdnNativeAdRenderer {
    /**
     * The caller supplies the click callback, which decides what a click on the composable media
     * does.
     */
    public fun mainMediaComposable(onClicked: () -> Unit): @Composable () -> Unit
    public val mainMediaView: View
    public val aspectRatio: Float
    public val title: String
    public val body: String
    public val advertiser: String
    public val callToAction: String
    public val iconUri: Uri
    public val uuid: String

    public val privacyView: View

    /**
     * Extra assets are looked up by integer id.
     */
    public fun customMedia(id: Int): Uri

    public fun customData(id: Int): String
}
