/*
 * Base type for Gson-mapped service responses: a status code, an error text and a map from field
 * key to validation messages, which combineValidationValues flattens into one string.
 */
package de.bririlix.lib.data.clientservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ClientServiceDO {

    /**
     * Six of these values equal JSON keys used in DOCSUser, such as "email" and "terms";
     * oldPassword and newPassword do not.
     */
    public static final String VALIDATION_KEY_NAME = "name";
    public static final String VALIDATION_KEY_PASSWORD = "password";
    public static final String VALIDATION_KEY_PASSWORD_OLD = "oldPassword";
    public static final String VALIDATION_KEY_PASSWORD_NEW = "newPassword";
    public static final String VALIDATION_KEY_EMAIL = "email";
    public static final String VALIDATION_KEY_GENDER = "gender";
    public static final String VALIDATION_KEY_BIRTHDAY = "birthday";
    public static final String VALIDATION_KEY_TERMS = "terms";

    @SerializedName("code")
    private int mCode;

    @SerializedName("error")
    private String mError;

    @SerializedName("validations")
    private Map<String, List<String>> mValidations;

    public int getCode() {
        return mCode;
    }

    public String getError() {
        return mError;
    }

    public Map<String, List<String>> getValidations() {
        return mValidations;
    }

    /**
     * Appends every value followed by one space, so ["too short", "required"] gives "too short
     * required " with a trailing space; null or an empty list gives "".
     */
    public static String combineValidationValues(List<String> values) {

        StringBuilder completeString = new StringBuilder();

        if (values != null && !values.isEmpty()) {
            for (String value : values) {
                completeString.append(value);
                completeString.append(" ");
            }
        }
        return completeString.toString();
    }


}
