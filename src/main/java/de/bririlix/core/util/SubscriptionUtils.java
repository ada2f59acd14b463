/*
 * The premium SKUs come from the premium_skus string array resource. Arrays.asList gives a
 * fixed-size list, so callers can't add or remove entries.
 */
package de.bririlix.core.util;

import android.content.Context;

import de.bririlix.R;

import java.util.Arrays;
import java.util.List;

/**
 * The products that make a user premium.
 */
public final class SubscriptionUtils {

    private SubscriptionUtils() {
    }

    public static List<String> getSkus(Context context) {
        return Arrays.asList(context.getResources().getStringArray(R.array.premium_skus));
    }
}
