package io.adn.sdk.internal.data.service

import android.app.Activity
import android.content.Intent
import android.net.Uri
import io.adn.sdk.internal.common.logger.Logger

/**
 * Hands the URL to whichever app handles ACTION_VIEW for it; with no such app the failure is
 * logged.
 */
internal class ExternalLinkNavigatorImpl(
    private val activity: Activity,
) : ExternalLinkNavigator {
    override fun open(url: String) {
        // NEW_TASK lets the target app open in its own task.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A missing handler, or any other startActivity error, is logged and not rethrown.
        runCatching { activity.startActivity(intent) }
            .onFailure { Logger.e("ExternalLinkNavigator", it) }
    }
}
