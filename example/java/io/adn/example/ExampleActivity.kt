/*
 * Drives the SDK through a chain of callbacks: start turns on verbose logging and initializes, and
 * each success callback begins the next step (bid token, then interstitial load, then show). A
 * failure callback only logs, so the chain stops at that step. Native ads take a separate path
 * that the host starts through loadNativeAd, and each one renders into nativeLayout, replacing
 * what was there. nativeLayout and ctaButton have public getters so the host can watch rendering
 * and tap the call to action. loadNativeAd needs onCreate to have run first, since render writes
 * into nativeLayout.
 */
package io.adn.example

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import io.adn.sdk.internal.domain.management.SdkManager
import io.adn.sdk.publisher.AdnAdInfo
import io.adn.sdk.publisher.AdnAdPlacement
import io.adn.sdk.publisher.AdnBidTokenCallback
import io.adn.sdk.publisher.AdnClickElement
import io.adn.sdk.publisher.AdnFullscreenAd
import io.adn.sdk.publisher.AdnFullscreenAdListener
import io.adn.sdk.publisher.AdnInitializationCallback
import io.adn.sdk.publisher.AdnNativeAd
import io.adn.sdk.publisher.AdnNativeAdListener
import io.adn.sdk.publisher.AdnNativeInteractionHandler
import io.adn.sdk.publisher.inappbrowser.AdnInAppBrowserLauncher

/**
 * The example publisher app's screen: it initializes the SDK, gets a bid token, loads and shows an
 * interstitial, then loads native ads and renders each into its own layout. Every callback is
 * printed. [ExampleApp] hosts it under Robolectric.
 */
class ExampleActivity : ComponentActivity() {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException. The
     * host reads its childCount to learn when a native ad has rendered.
     */
    lateinit var nativeLayout: LinearLayout
        private set
    /**
     * Null until the first native ad renders, then replaced by each later render.
     */
    var ctaButton: Button? = null
        private set
    /**
     * Kept in a field because the listener passed to getFullscreenAdInstance cannot refer to the
     * val that the call itself returns.
     */
    private var interstitial: AdnFullscreenAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        nativeLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(nativeLayout)
    }

    fun start() {
        SdkManager.setIsVerbose(true)
        SdkManager.initialize(this, object : AdnInitializationCallback {
            override fun onInitializationSuccess() {
                log("initialized, SDK ${SdkManager.sdkVersion()}, isInitialized=${SdkManager.isInitialized()}")
                // The bid token is requested only after initialization succeeds.
                getBidToken()
            }

            override fun onInitializationFailure(error: String) = log("initialization failed: $error")
        })
    }

    private fun getBidToken() {
        SdkManager.getBidToken(AdnAdPlacement.INTERSTITIAL, object : AdnBidTokenCallback {
            override fun onBidTokenSuccess(token: String) {
                // take(48) returns the whole token when it is shorter, yet "..." is appended
                // either way; for example, a 30-char token prints all 30 chars plus "...".
                log("bid token (${token.length} chars): ${token.take(48)}...")
                loadInterstitial()
            }

            override fun onBidTokenFailure(error: String) = log("bid token failed: $error")
        })
    }

    private fun loadInterstitial() {
        val ad = SdkManager.getFullscreenAdInstance(AdnAdPlacement.INTERSTITIAL, this, object : AdnFullscreenAdListener {
            override fun onAdLoaded() {
                log("interstitial loaded, showing it")
                // Safe call: if the field were still null, nothing would be shown.
                interstitial?.show()
            }

            override fun onAdLoadFailed(error: String) = log("interstitial failed to load: $error")
            override fun onAdImpression() = log("interstitial impression")
            override fun onAdClicked() = log("interstitial clicked")
            override fun onAdDismissed() = log("interstitial dismissed")
        })
        // Set before load() so that a load callback arriving during load() already finds the
        // instance.
        interstitial = ad
        ad.load()
    }

    /** Loads one native ad; once loaded it is rendered into [nativeLayout]. */
    fun loadNativeAd() {
        // lateinit because the listener below must refer to the ad before getNativeAdInstance
        // returns it; it is assigned before load() runs.
        lateinit var ad: AdnNativeAd
        val listener = object : AdnNativeAdListener {
            override fun onAdLoaded(adInfo: AdnAdInfo) {
                log("native ad loaded: $adInfo")
                render(ad)
            }

            override fun onAdLoadFailed(error: String) = log("native ad failed to load: $error")
            override fun onAdImpression() = log("native ad impression")
            override fun onAdClicked() = log("native ad clicked")
        }
        val browser = object : AdnInAppBrowserLauncher {
            // Only logs the URL, so a click that would open a page just prints it.
            override fun launch(url: String) = log("in-app browser opens $url")
        }
        ad = SdkManager.getNativeAdInstance(this, listener, browser)
        ad.load()
    }

    private fun render(ad: AdnNativeAd) {
        val handler = AdnNativeInteractionHandler()
        // A null render result or null renderingInfo ends here with nothing shown, and ctaButton
        // keeps its previous value.
        val info = ad.render(handler)?.renderingInfo ?: return
        log("native ad renders: title='${info.title}', body='${info.body}', advertiser='${info.advertiser}', cta='${info.callToAction}', aspect ratio ${info.aspectRatio}")
        // Clears the previous ad's views so the layout holds one ad at a time.
        nativeLayout.removeAllViews()
        val title = TextView(this).apply { text = info.title }
        val icon = ImageView(this).apply { setImageBitmap(BitmapFactory.decodeFile(info.iconUri.path)) }
        val cta = Button(this).apply { text = info.callToAction }
        // These views go to the same handler given to ad.render above, so taps on title, icon and
        // CTA are tied to this ad; body and advertiser stay unregistered.
        handler.addClickableView(AdnClickElement.Title, title)
        handler.addClickableView(AdnClickElement.Icon, icon)
        handler.addClickableView(AdnClickElement.Cta, cta)
        listOf(icon, title, TextView(this).apply { text = info.body }, TextView(this).apply { text = info.advertiser })
            .forEach { nativeLayout.addView(it) }
        // LayoutParams takes pixels, so the media view is 320 by 180 px, the same size the host's
        // image asset declares.
        nativeLayout.addView(info.mainMediaView, LinearLayout.LayoutParams(320, 180))
        nativeLayout.addView(cta)
        nativeLayout.addView(info.privacyView)
        // Exposed so the host can call performClick on the current ad's call to action.
        ctaButton = cta
    }

    /**
     * The "[app]" prefix keeps these lines apart from the host's "[host]" and "[ad server]"
     * output.
     */
    private fun log(message: String) = println("[app] $message")
}
