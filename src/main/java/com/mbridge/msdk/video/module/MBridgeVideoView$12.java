package com.mbridge.msdk.video.module;

/**
 * Play-control hook of {@link MBridgeVideoView}: carries the view to its {@link PlayClickListener}.
 */
final class MBridgeVideoView$12 {
    final MBridgeVideoView this$0;

    MBridgeVideoView$12(MBridgeVideoView view) {
        this.this$0 = view;
    }
}
