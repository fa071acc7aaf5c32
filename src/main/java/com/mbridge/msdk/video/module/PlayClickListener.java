package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

/**
 * Click listener that records whether a text view or another view was tapped, then forwards a
 * "video_play_click" event to the enclosing video view.
 */
final class PlayClickListener extends ViewClickListener {
    final MBridgeVideoView$12 outer;

    PlayClickListener(MBridgeVideoView$12 arg2) {
        super();
        this.outer = arg2;
    }

    @Override
    protected final void onViewClick(View view) {
        // Text views report click source 1, any other view source 2
        if(view instanceof TextView) {
            this.outer.this$0.clickHandler.setTriggerClickSource(1);
        }
        else {
            this.outer.this$0.clickHandler.setTriggerClickSource(2);
        }

        // The click source is set before this call, so the handler sees the right source.
        MBridgeVideoView.access$37700(this.outer.this$0, "video_play_click");
    }
}
