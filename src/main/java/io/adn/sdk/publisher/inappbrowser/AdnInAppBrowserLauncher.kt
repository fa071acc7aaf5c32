package io.adn.sdk.publisher.inappbrowser

/**
 * Opens an ad's link inside the app; supplied by the app.
 */
public interface AdnInAppBrowserLauncher {
    /**
     * Receives both the ad's click-through url and the privacy page url.
     */
    public fun launch(url: String)
}
