/*
 * Builds the forgot-password URL from the base URL in the preferences, read anew on every call.
 */
package de.bririlix.fragments.dialog;

import de.bririlix.App;

/**
 * Endpoints of the client service that need no login.
 */
final class RestConfig {

    private RestConfig() {
    }

    static String getForgotPasswordEndpoint() {
        return App.getAppComponent().prefsManager().getBaseUrl() + "user/password/forgot";
    }
}
