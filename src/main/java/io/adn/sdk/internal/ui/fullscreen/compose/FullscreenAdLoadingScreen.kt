/*
 * Draws a full-screen column on the screen background colour, with its children centred both ways
 * and spaced 16 dp apart. It holds no state; its caller decides when it is shown.
 */
package io.adn.sdk.internal.ui.fullscreen.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import io.adn.sdk.internal.ui.utils.UIConstants

/**
 * Covers the scene while its content loads: the promoted app's icon when known, a spinner and
 * the text.
 */
@Composable
internal fun FullscreenAdLoadingScreen(
    appIcon: String?,
    text: String,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxSize().background(UIConstants.SCREEN_BACKGROUND_COLOR),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null appIcon drops the image, leaving the spinner and text centred on their own.
        appIcon?.let {
            // The icon is a 72 dp square with 16 dp rounded corners, loaded asynchronously from
            // the given string.
            AsyncImage(
                model = it,
                contentDescription = null,
                modifier = Modifier.size(72.dp).clip(RoundedCornerShape(16.dp)),
            )
        }
        CircularProgressIndicator(color = Color.White)
        Text(text = text, color = Color.White, fontSize = 16.sp)
    }
}
