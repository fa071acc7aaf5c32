package com.mbridge.msdk.video.module;

/**
 * Play-control hook of {@link MBridgeVideoView}: carries the view to its {@link PlayClickListener}.
 */
final class PlayControlHook {
    /**
     * The view stays reachable for as long as its click listener is.
     */
    final MBridgeVideoView videoView;

    PlayControlHook(MBridgeVideoView view) {
        this.videoView = view;
    }
}
