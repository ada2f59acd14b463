/*
 * Copies the DOCSUser's fields once, in the constructor, into a mutable holder that the app then
 * edits through the setters. The newsletter flag has no setter and stays as it was copied.
 */
package de.bririlix.lib.user;

import de.bririlix.core.model.user.Birthday;
import de.bririlix.lib.data.clientservice.DOCSUser;

/**
 * The logged-in user as the app keeps it.
 */
public class UserData {

    private String name;
    private byte gender;
    private Birthday birthday;
    private String email;
    private boolean emailVerified;
    /**
     * Final and set only from the user given to the constructor, so it can change only by building
     * a new UserData.
     */
    private final boolean newsletterSubscribed;

    public UserData(DOCSUser user) {
        name = user.getName();
        gender = user.getGender();
        birthday = user.getBirthday();
        email = user.getEmail();
        // Not read from the user: every new UserData starts as verified until setEmailVerified
        // changes it.
        emailVerified = true;
        newsletterSubscribed = user.hasNewsletter();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 1 female, 2 male.
     */
    public byte getGender() {
        return gender;
    }

    public void setGender(byte gender) {
        this.gender = gender;
    }

    public Birthday getBirthday() {
        return birthday;
    }

    public void setBirthday(Birthday birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public boolean isNewsletterSubscribed() {
        return newsletterSubscribed;
    }
}
