/*
 * Immutable holder of a token and a premium flag. getCurrentUser reads the one shared session from
 * ConnectionUtils, so it returns whatever was last passed to ConnectionUtils.setSession.
 */
package de.bririlix.core.account;

import de.bririlix.core.connection.ConnectionUtils;

/**
 * The logged-in user's session: the client service's token, and whether the user has premium live
 * TV.
 */
public class UserSession {

    private final String token;
    private final boolean premiumLiveTv;

    public UserSession(String token, boolean premiumLiveTv) {
        this.token = token;
        this.premiumLiveTv = premiumLiveTv;
    }

    /**
     * The logged-in user's session; null when logged out.
     */
    public static UserSession getCurrentUser() {
        // Returns null until setSession gets a session, and null again after setSession(null).
        return ConnectionUtils.getSession();
    }

    public String getToken() {
        return token;
    }

    public boolean isPremiumLiveTv() {
        return premiumLiveTv;
    }
}
