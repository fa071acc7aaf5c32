/*
 * Sends clicks on ad views to one callback, and does nothing until onAdElementClick is set.
 */
package io.adn.sdk.publisher

import android.view.View

public class AdnNativeInteractionHandler {
    internal var onAdElementClick: ((AdnClickElement) -> Unit)? = null
    public fun addClickableView(element: AdnClickElement, view: View) {
        // Replaces any click listener the view already had.
        view.setOnClickListener { notifyClick(element) }
    }

    public fun notifyClick(element: AdnClickElement) {
        // The callback is read at click time, so it can be set after views are registered.
        onAdElementClick?.invoke(element)
    }
}
