package com.mbridge.msdk.video.module;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Video view whose play control reports taps through {@link PlayClickListener}: the click source
 * is kept by {@link #clickHandler} and the event goes to the view's {@link VideoEventListener}.
 */
public class MBridgeVideoView extends FrameLayout {

    /** Receives the named events of the video view, such as "video_play_click". */
    public interface VideoEventListener {
        void onVideoEvent(String event);
    }

    /** Keeps the source of the last click: 1 for a text view, 2 for any other view. */
    public static final class ClickHandler {
        /**
         * This stays 0 until a click sets it.
         */
        private int triggerClickSource;

        public void setTriggerClickSource(int triggerClickSource) {
            this.triggerClickSource = triggerClickSource;
        }

        public int getTriggerClickSource() {
            return triggerClickSource;
        }
    }

    final ClickHandler clickHandler = new ClickHandler();
    private VideoEventListener videoEventListener;

    public MBridgeVideoView(Context context) {
        super(context);
    }

    public void setVideoEventListener(VideoEventListener listener) {
        this.videoEventListener = listener;
    }

    /** Adds the play control to the view and registers the play click listener on it. */
    public void setPlayControl(View playControl) {
        addView(playControl);
        // Each call adds another child with a new listener, and the hook carries this view to it.
        playControl.setOnClickListener(new PlayClickListener(new PlayControlHook(this)));
    }

    /**
     * This is static and package-private so classes in this package can fire events. Without a
     * listener the event is dropped.
     */
    static void dispatchVideoEvent(MBridgeVideoView view, String event) {
        if (view.videoEventListener != null) {
            view.videoEventListener.onVideoEvent(event);
        }
    }
}
