/*
 * Checks that each play control set on MBridgeVideoView records its click source before the
 * play-click event reaches the listener.
 */
package com.mbridge.msdk.video.module

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** A tap on the play control of MBridgeVideoView. */
@RunWith(AndroidJUnit4::class)
class PlayClickListenerTest {

    @Test
    fun tapRecordsClickSourceThenForwardsPlayClick() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val videoView = MBridgeVideoView(context)
        val events = mutableListOf<Pair<String, Int>>()
        // Reads triggerClickSource inside the listener, so each pair shows the source as it stood
        // when that event fired.
        videoView.setVideoEventListener { events += it to videoView.clickHandler.triggerClickSource }
        val text = TextView(context).also(videoView::setPlayControl)
        val image = ImageView(context).also(videoView::setPlayControl)

        text.performClick()
        image.performClick()

        // The TextView tap arrives as source 1 and the ImageView tap as source 2, so setting the
        // second control leaves the first active.
        assertEquals(listOf("video_play_click" to 1, "video_play_click" to 2), events)
    }
}
