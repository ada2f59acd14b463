/*
 * Keeps the user in one static field shared by the whole process. Logout clears the session, then
 * the user, and only then posts a LoginStateEvent, so listeners find both already cleared.
 */
package de.bririlix.lib.user;

import de.bririlix.bus.BusProvider;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.events.LoginStateEvent;

/**
 * Holds the logged-in user's data; none when logged out.
 */
public final class UserDataManager {

    private static UserData userData;

    private UserDataManager() {
    }

    public static UserData getUserData() {
        return userData;
    }

    public static void setUserData(UserData data) {
        userData = data;
    }

    /**
     * Ends the session and forgets the user.
     */
    public static void logout() {
        ConnectionUtils.setSession(null);
        userData = null;
        BusProvider.getInstance().post(new LoginStateEvent());
    }
}
