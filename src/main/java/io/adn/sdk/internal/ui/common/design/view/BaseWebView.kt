/*
 * Wraps WebView with switches for zoom, JavaScript, file and content access and media autoplay,
 * plus loaders for HTML strings and URLs. HTML is loaded against a fixed https base, and load
 * errors are logged instead of thrown. sendJs runs script through a javascript: URL, but only
 * while the view is visible, and drops it otherwise. observeUserInteraction installs a touch
 * listener that reports touches, taps with their coordinates and swipe durations. destroy detaches
 * and resets the view before the platform teardown.
 */
package io.adn.sdk.internal.ui.common.design.view

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.webkit.WebViewClientCompat
import io.adn.sdk.internal.common.utils.SECOND_MILLIS
import io.adn.sdk.internal.ui.common.model.ClickPosition

/**
 * The application context is passed to WebView, so the view keeps no reference to the Context
 * given to the constructor.
 */
internal open class BaseWebView(
    context: Context,
) : WebView(context.applicationContext) {
    /**
     * Disabling hides both scroll bars, stops the view acting as a scroll container and turns off
     * zoom support; the overlay scroll bar style is applied in both cases.
     */
    fun setZoomEnabled(isEnabled: Boolean) {
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        isHorizontalScrollBarEnabled = isEnabled
        isVerticalScrollBarEnabled = isEnabled
        isScrollContainer = isEnabled
        settings.setSupportZoom(isEnabled)
    }

    fun setJavaScriptEnabled(isEnabled: Boolean) {
        settings.apply {
            javaScriptEnabled = isEnabled
            domStorageEnabled = isEnabled
        }
    }

    fun setFileAndContentAccessEnabled(isEnabled: Boolean) {
        settings.apply {
            allowFileAccess = isEnabled
            allowContentAccess = isEnabled
        }
    }

    fun setAutoPlayMediaEnabled(isEnabled: Boolean) {
        settings.mediaPlaybackRequiresUserGesture = !isEnabled
    }

    fun loadHtmlContent(html: String) =
        loadDataWithDefaultBaseUrl(html)

    fun loadUrlContent(url: String) =
        loadUrl(url)

    private fun loadDataWithDefaultBaseUrl(data: String) {
        runCatching {
            // Relative URLs inside the HTML resolve against the https base; no history URL is
            // given.
            loadDataWithBaseURL(
                DEFAULT_BASE_URL,
                data,
                HTML_MIME_TYPE,
                HTML_CHARSET,
                null,
            )
        }.onFailure {
            Log.e(LOG_TAG, it.toString())
        }
    }

    fun sendJs(js: String) {
        if (visibility == View.VISIBLE) {
            Log.d(LOG_TAG, "js $js")
            loadUrl("javascript:$js")
        }
    }

    fun observeUserInteraction(
        onTouch: () -> Unit,
        onClick: (ClickPosition) -> Unit,
        onSwipe: (Double) -> Unit,
    ) {
        var isSwipe = false
        var touchStartTime: Long? = null
        val gestureDetector =
            GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onDown(e: MotionEvent): Boolean {
                        isSwipe = false
                        touchStartTime = System.currentTimeMillis()
                        onTouch()
                        return false
                    }

                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        onClick(ClickPosition(e.x.toInt(), e.y.toInt()))
                        return false
                    }

                    override fun onScroll(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        distanceX: Float,
                        distanceY: Float,
                    ): Boolean {
                        isSwipe = true
                        return false
                    }
                },
            )

        // Every event goes to the detector first. On ACTION_UP after a scroll, the time since
        // onDown is divided by SECOND_MILLIS and reported, so a drag held for 1500 ms reports 1500
        // / SECOND_MILLIS. Clearing the start time stops one gesture from reporting twice.
        // Returning false lets the WebView still handle the touch as usual.
        setOnTouchListener { v, event ->
            gestureDetector.onTouchEvent(event)
            if (event.action == MotionEvent.ACTION_UP) {
                if (isSwipe) {
                    touchStartTime?.let {
                        val elapsedTime = System.currentTimeMillis() - it
                        onSwipe(elapsedTime.toDouble() / SECOND_MILLIS)
                        touchStartTime = null
                    }
                }
            }
            false
        }
    }

    override fun destroy() {
        // Cleanup errors are swallowed so super.destroy always runs. Swapping in a fresh client
        // means the old client gets no further callbacks.
        runCatching {
            (parent as? ViewGroup)?.removeView(this)
            removeAllViews()
            webViewClient = WebViewClientCompat()
        }
        super.destroy()
    }

    companion object {
        private const val LOG_TAG = "WebView"

        private const val DEFAULT_BASE_URL = "https://appassets.androidplatform.net"

        private const val HTML_MIME_TYPE = "text/html"

        private const val HTML_CHARSET = "utf-8"
    }
}
