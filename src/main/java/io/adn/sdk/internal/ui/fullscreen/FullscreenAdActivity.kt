/*
 * Launches and hosts the fullscreen ad screen for a view model handed over through a process-wide
 * map. displayAd stores the view model under a random id and starts the activity. onCreate looks
 * it up, applies the orientation, sets the Compose content and listens for Dismiss. onDestroy
 * tears the view model down and drops its map entry.
 */
package io.adn.sdk.internal.ui.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.lifecycleScope
import io.adn.sdk.internal.domain.model.ad.FullscreenAdEvent
import io.adn.sdk.internal.ui.fullscreen.compose.FullscreenAdScreen
import io.adn.sdk.internal.ui.fullscreen.viewmodel.FullscreenAdViewModel
import kotlinx.coroutines.launch
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Shows one fullscreen ad. The view model cannot travel in the Intent, so it waits in [viewModels]
 * under the id the Intent carries until the activity finishes; the activity finishes when the ad
 * is dismissed.
 */
internal class FullscreenAdActivity : ComponentActivity() {

    private var viewModelId: String? = null
    private var viewModel: FullscreenAdViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra(EXTRA_VIEW_MODEL_ID)
        val viewModel = id?.let { viewModels[it] }
        // A missing id or map entry, for example after the process has been recreated and the map
        // is empty, finishes at once without setting content, and onDestroy then has nothing to
        // clean.
        if (viewModel == null) {
            finish()
            return
        }
        viewModelId = id
        this.viewModel = viewModel
        // The current requestedOrientation is the fallback when the intent carries no orientation
        // extra.
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, requestedOrientation)

        setContent { FullscreenAdScreen(viewModel) }

        // Collection runs in lifecycleScope, so it stops when the activity is destroyed.
        lifecycleScope.launch {
            viewModel.adEvent.collect { event ->
                if (event is FullscreenAdEvent.Dismiss) finish()
            }
        }
        // Called last, after the content and the dismiss collector are in place.
        viewModel.onActivityCreated(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only an instance that found its view model cleans up; the map entry is removed after
        // destroy().
        viewModel?.let { viewModel ->
            viewModel.onActivityDestroyed()
            viewModel.destroy()
            viewModelId?.let { viewModels.remove(it) }
        }
    }

    companion object {
        private const val EXTRA_VIEW_MODEL_ID = "io.adn.sdk.fullscreen.VIEW_MODEL_ID"
        private const val EXTRA_ORIENTATION = "io.adn.sdk.fullscreen.ORIENTATION"

        /**
         * Entries exist only in memory, so they do not survive the process being killed.
         */
        private val viewModels = ConcurrentHashMap<String, FullscreenAdViewModel>()

        fun displayAd(activity: Activity, orientation: Int, viewModel: FullscreenAdViewModel) {
            // A fresh UUID per display keeps separate ads from overwriting each other's entries.
            val id = UUID.randomUUID().toString()
            viewModels[id] = viewModel
            val intent = Intent(activity, FullscreenAdActivity::class.java)
                .putExtra(EXTRA_VIEW_MODEL_ID, id)
                .putExtra(EXTRA_ORIENTATION, orientation)
            activity.startActivity(intent)
        }
    }
}
