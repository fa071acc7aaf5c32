/*
 * Hosts an MRAID controller's preloaded web view inside Compose and turns its navigations,
 * main-frame errors and gestures into callbacks. A DisposableEffect keyed on the controller
 * installs the web view client and the gesture observer once. The client reads the newest
 * callbacks and strategy through rememberUpdatedState, so recompositions never reinstall it. The
 * click position is shared state: the gesture observer writes it, and the click-through callback
 * reads it.
 */
package io.adn.sdk.internal.ui.common.design.compose

import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.webkit.WebResourceErrorCompat
import androidx.webkit.WebViewClientCompat
import io.adn.sdk.internal.domain.model.ad.RedirectionStrategy
import io.adn.sdk.internal.ui.common.model.ClickPosition
import io.adn.sdk.internal.ui.common.mraid.MraidController
import io.adn.sdk.internal.ui.fullscreen.viewmodel.UserInteractionType
import io.adn.sdk.publisher.AdnClickElement

/**
 * One user interaction inside the HTML creative.
 */
internal data class UserInteraction(val type: UserInteractionType)

/**
 * Shows the controller's web view, whose content has already loaded, so [onLoaded] runs as soon
 * as it is composed. A navigation away from the creative is a click-through when the redirection
 * strategy allows it (OnlyClick: only after a user gesture); the web view itself never navigates.
 */
@Composable
internal fun AdHtmlWebView(
    controller: MraidController,
    redirectionStrategy: RedirectionStrategy,
    onError: () -> Unit,
    onLoaded: () -> Unit,
    onClickThrough: (isExternalBrowser: Boolean, element: AdnClickElement?, clickPosition: ClickPosition?) -> Unit,
    onTrackUserInteraction: (UserInteraction) -> Unit,
    modifier: Modifier = Modifier,
) {
    /**
     * These are wrapped in rememberUpdatedState because the client and observers live as long as
     * the controller, yet they must call the lambdas and read the strategy from the latest
     * composition.
     */
    val currentOnError by rememberUpdatedState(onError)
    val currentOnLoaded by rememberUpdatedState(onLoaded)
    val currentOnClickThrough by rememberUpdatedState(onClickThrough)
    val currentOnTrackUserInteraction by rememberUpdatedState(onTrackUserInteraction)
    val currentRedirectionStrategy by rememberUpdatedState(redirectionStrategy)

    DisposableEffect(controller) {
        // This is local to one effect run. Each click overwrites it, and every later click-through
        // passes it on, so it is null until the first click and otherwise holds the most recent
        // one.
        var lastClickPosition: ClickPosition? = null
        val webView = controller.webView
        webView.webViewClient = object : WebViewClientCompat() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Example: under OnlyClick, a script-driven redirect without a gesture is neither
                // reported nor loaded, while a tapped link is reported as an external-browser
                // click-through.
                val allowed = when (currentRedirectionStrategy) {
                    RedirectionStrategy.DisableAll -> false
                    RedirectionStrategy.OnlyClick -> request.hasGesture()
                    RedirectionStrategy.KeepAll -> true
                }
                if (allowed) currentOnClickThrough(true, null, lastClickPosition)
                return true
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceErrorCompat,
            ) {
                // Failures of subresources such as images or scripts are ignored; only a failed
                // main document counts as a load error.
                if (request.isForMainFrame) currentOnError()
            }
        }
        webView.observeUserInteraction(
            onTouch = { currentOnTrackUserInteraction(UserInteraction(UserInteractionType.Touch)) },
            onClick = { lastClickPosition = it },
            onSwipe = { currentOnTrackUserInteraction(UserInteraction(UserInteractionType.Swipe(it))) },
        )
        onDispose {
            // Only the touch listener is reset here; the web view client set above stays on the
            // controller's web view.
            webView.setOnTouchListener(null)
        }
    }

    /**
     * A new controller runs onLoaded again; recompositions with the same controller do not.
     */
    LaunchedEffect(controller) { currentOnLoaded() }

    /**
     * The web view is removed from any previous parent first, because a view can have only one
     * parent, and adding one that already has a parent throws.
     */
    AndroidView(
        factory = { controller.webView.apply { (parent as? ViewGroup)?.removeView(this) } },
        modifier = modifier,
    )
}
