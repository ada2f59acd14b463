/*
 * Builds client service URLs by appending fixed paths to the base URL from the preferences, which
 * is read anew on each call.
 */
package de.bririlix.fragments.dialog;

import de.bririlix.App;

/**
 * Endpoints of the client service for the logged-in user.
 */
public final class ClientServiceUrls {

    private ClientServiceUrls() {
    }

    public static String getLoginUrl() {
        return App.getAppComponent().prefsManager().getBaseUrl() + "user/login";
    }

    public static String getUserUrl() {
        return App.getAppComponent().prefsManager().getBaseUrl() + "user";
    }

    public static String getEmailUrl() {
        // Built on getUserUrl(), so both follow the same base URL.
        return getUserUrl() + "/email";
    }

    public static String getPasswordUrl() {
        return getUserUrl() + "/password";
    }
}
