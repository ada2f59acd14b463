/*
 * Implemented by the Application object. The player checks for it, and the image loader requires
 * it.
 */
package de.bririlix.lib;

import okhttp3.OkHttpClient;

/**
 * What the player asks of the application: whether its video may be captured, and the HTTP client
 * to load it with.
 */
public interface NetworkApplication {

    boolean isScreenCaptureAllowed();

    OkHttpClient getHttpClient();
}
