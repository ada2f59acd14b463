package de.bririlix.billing;

import android.app.Activity;

import de.bririlix.core.update.AppUpdate;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Stand-in for the app store's billing service: nothing can be bought here, so every product is
 * unpaid. Only a test's own call records a purchase.
 */
@Singleton
public class PurchaseManager {

    private final Set<String> purchased = new HashSet<>();

    @Inject
    public PurchaseManager() {
    }

    /**
     * Connects to the store, and checks it for an update if asked; the store is not reachable, so
     * the callback hears once that there is none.
     */
    public void init(Activity activity, lib.common.app.core.callback.Callback<AppUpdate.Result> callback,
                     boolean checkUpdate, int updateType) {
        callback.onResult(AppUpdate.Result.NO_UPDATE);
    }

    public boolean hasPurchased(String sku) {
        return purchased.contains(sku);
    }

    /**
     * Asks the store to sell the product; it can't, so the answer is false.
     */
    public boolean purchase(String sku) {
        return false;
    }

    /**
     * For tests only: the product counts as bought.
     */
    public void recordPurchaseForTest(String sku) {
        purchased.add(sku);
    }
}
