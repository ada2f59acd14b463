package de.bririlix.core.connection;

import de.bririlix.core.account.UserSession;

/**
 * The login state: the session of the logged-in user, none when logged out.
 */
public final class ConnectionUtils {

    private static UserSession session;

    private ConnectionUtils() {
    }

    public static UserSession getSession() {
        return session;
    }

    public static void setSession(UserSession userSession) {
        session = userSession;
    }
}
