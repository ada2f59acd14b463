package de.bririlix.core.account;

/**
 * The logged-in user's session.
 */
public class UserSession {

    private final boolean premiumLiveTv;

    public UserSession(boolean premiumLiveTv) {
        this.premiumLiveTv = premiumLiveTv;
    }

    public boolean isPremiumLiveTv() {
        return premiumLiveTv;
    }
}
