package com.mbridge.msdk.widget;

import android.view.View;

/**
 * Click listener whose subclasses handle the tapped view in {@link #onViewClick(View)}.
 */
public abstract class ViewClickListener implements View.OnClickListener {

    /**
     * onClick is final so every tap goes through onViewClick.
     */
    @Override
    public final void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
