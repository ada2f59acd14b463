/*
 * User account exchanged with the client service. Fields marked @Expose without serialize=false go
 * both ways, while userId, premium, tracking name and both permission lists are only read from
 * responses when Gson is set to honour @Expose. The eight-argument constructor fills the sent
 * fields; mSessionChanged lives only locally.
 */
package de.bririlix.lib.data.clientservice;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.bririlix.core.model.user.Birthday;

import java.util.List;

public class DOCSUser extends ClientServiceDO {
    /**
     * Values for mGender; a user decoded without a gender keeps the byte default 0, which matches
     * neither constant.
     */
    public static final byte FEMALE = 1;
    public static final byte MALE = 2;

    @Expose(serialize = false)
    @SerializedName("userId")
    private long mUserId;

    @Expose
    @SerializedName("name")
    private String mName;

    @Expose
    @SerializedName("gender")
    private byte mGender;

    @Expose
    @SerializedName("email")
    private String mEmail;

    @Expose
    @SerializedName("password")
    private String mPassword;

    @Expose
    @SerializedName("birthday")
    private Birthday mBirthday;

    @Expose
    @SerializedName("country")
    private String mCountry;

    @Expose
    @SerializedName("newsletter")
    private boolean mNewsletter;

    @Expose
    @SerializedName("terms")
    private boolean mTerms;

    @Expose(serialize = false)
    @SerializedName("premium")
    private boolean mPremium;

    @Expose(serialize = false)
    @SerializedName("trackingname")
    private String mTrackingName;

    @Expose(serialize = false)
    @SerializedName("accountPermissions")
    private List<Integer> mAccountPermissions;


    @Expose(serialize = false)
    @SerializedName("accountPermissionHistory")
    private List<Integer> mAccountPermissionHistory;

    private boolean mSessionChanged;

    /**
     * Gson calls this no-argument constructor when it builds a user from JSON.
     */
    @SuppressWarnings("UnusedDeclaration")
    public DOCSUser() {
    }

    public DOCSUser(final long userId, final String name, final byte gender, final String email, final String password, final Birthday birthday, final boolean newsletter, final boolean terms) {
        mUserId = userId;
        mName = name;
        mGender = gender;
        mEmail = email;
        mPassword = password;
        mBirthday = birthday;
        mCountry = "DE";
        mNewsletter = newsletter;
        mTerms = terms;
    }

    public List<Integer> getAccountPermissionHistory() {
        return mAccountPermissionHistory;
    }

    public List<Integer> getAccountPermissions() {
        return mAccountPermissions;
    }

    public Birthday getBirthday() {
        return mBirthday;
    }

    public String getEmail() {
        return mEmail;
    }

    public byte getGender() {
        return mGender;
    }

    public boolean hasNewsletter() {
        return mNewsletter;
    }

    public boolean isPremium() {
        return mPremium;
    }

    public boolean sessionChanged() {
        return mSessionChanged;
    }

    public void setSessionChanged(final boolean sessionChanged) {
        mSessionChanged = sessionChanged;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getTrackingName() {
        return mTrackingName;
    }

    public long getUserId() {
        return mUserId;
    }
}
