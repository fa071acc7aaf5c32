/*
 * Records on the outer hook's video view whether a text view or another view was clicked as the
 * trigger click source, then dispatches a "video_play_click" event to that same video view.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class PlayClickListener extends ViewClickListener {
    /**
     * Gives access to the video view whose click handler and event dispatch both run.
     */
    final PlayControlHook outer;

    PlayClickListener(PlayControlHook outer) {
        super();
        this.outer = outer;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text views report click source 1, any other view source 2
        if(view instanceof TextView) {
            this.outer.videoView.clickHandler.setTriggerClickSource(1);
        }
        else {
            this.outer.videoView.clickHandler.setTriggerClickSource(2);
        }

        // Runs after the source is set.
        MBridgeVideoView.dispatchVideoEvent(this.outer.videoView, "video_play_click");
    }
}
