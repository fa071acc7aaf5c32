package io.adn.sdk.internal.ui.common.mraid

import android.app.Activity
import android.net.Uri
import android.view.View
import io.adn.sdk.internal.ui.common.design.view.BaseWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Owns the web view of one HTML scene: it loads the creative before the scene is shown and keeps
 * the view hidden until [prepareForDisplay].
 */
internal class MraidController(activity: Activity) {

    /**
     * Created on first use, which is on the main thread (loading switches to it), as web views
     * require.
     */
    private val lazyWebView = lazy { BaseWebView(activity) }
    /**
     * Delegated to the held Lazy so destroy can tell whether a web view was ever built.
     */
    val webView: BaseWebView by lazyWebView

    private fun BaseWebView.configure() = apply {
        setJavaScriptEnabled(true)
        setFileAndContentAccessEnabled(true)
        setAutoPlayMediaEnabled(true)
        setZoomEnabled(false)
        // Hidden until prepareForDisplay, even after the content has loaded.
        visibility = View.INVISIBLE
    }

    /**
     * Fails when the file is missing; otherwise the web view loads it from disk, so files beside it
     * resolve.
     */
    suspend fun loadFile(activity: Activity, filePath: String): Result<Unit> {
        val file = File(filePath)
        // The disk check runs on the IO dispatcher. The load itself switches to the main thread.
        val exists = withContext(Dispatchers.IO) { file.isFile }
        if (!exists) return Result.failure(IllegalStateException("HTML file not found: $filePath"))
        // A file URI, unlike raw content, lets relative paths in the page resolve against its
        // folder.
        return load { webView.loadUrlContent(Uri.fromFile(file).toString()) }
    }

    suspend fun loadContent(activity: Activity, content: String): Result<Unit> =
        load { webView.loadHtmlContent(content) }

    private suspend fun load(block: () -> Unit): Result<Unit> =
        withContext(Dispatchers.Main) {
            // Settings are applied before every load. Any throw becomes a failed Result instead of
            // escaping.
            runCatching {
                webView.configure()
                block()
            }
        }

    fun prepareForDisplay() {
        webView.visibility = View.VISIBLE
    }

    fun destroy() {
        // Avoids building a web view only to destroy it.
        if (lazyWebView.isInitialized()) webView.destroy()
    }
}
