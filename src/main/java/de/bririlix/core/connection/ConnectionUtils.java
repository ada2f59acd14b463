/*
 * Static holder of the one session that UserSession.getCurrentUser, the HTTP interceptor in
 * AppModule and the trackers all read. setSession replaces it; null means logged out.
 */
package de.bririlix.core.connection;

import de.bririlix.App;
import de.bririlix.core.account.UserSession;
import de.bririlix.helper.NetworkStatus;

/**
 * The login state: the session of the logged-in user, none when logged out; and whether the device
 * can reach the back end.
 */
public final class ConnectionUtils {

    private static UserSession session;

    private ConnectionUtils() {
    }

    public static UserSession getSession() {
        return session;
    }

    /**
     * Whether the device has no network connection.
     */
    public static boolean isOffline() {
        // Gets the Application from the app component, so it only works once that component has
        // been built.
        return !NetworkStatus.isConnected(App.getAppComponent().application());
    }

    public static void setSession(UserSession userSession) {
        session = userSession;
    }
}
