package de.bririlix.core.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.bririlix.App;
import de.bririlix.core.account.UserSession;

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
        ConnectivityManager manager = (ConnectivityManager) App.getAppComponent().application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    public static void setSession(UserSession userSession) {
        session = userSession;
    }
}
