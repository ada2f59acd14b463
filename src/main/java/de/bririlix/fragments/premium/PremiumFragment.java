/*
 * Shows whether the user has premium and, when not, offers a button that buys the first
 * subscription SKU and updates the status on success.
 */
package de.bririlix.fragments.premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.billing.PurchaseManager;
import de.bririlix.core.util.SubscriptionUtils;
import de.bririlix.data.DataManager;

/**
 * The premium status, and buying premium from the app store.
 */
public class PremiumFragment extends Fragment {

    public static PremiumFragment newInstance() {
        return new PremiumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final DataManager dataManager = DataManager.getInstance(requireContext());
        final TextView status = view.findViewById(R.id.fragment_premium_tv_status);
        // Status and button are set once, from the stored flag, when the view is created.
        status.setText(dataManager.isPremium() ? R.string.premium_active : R.string.premium_inactive);
        View buy = view.findViewById(R.id.fragment_premium_tv_buy);
        buy.setVisibility(dataManager.isPremium() ? View.GONE : View.VISIBLE);
        buy.setOnClickListener(v -> {
            PurchaseManager purchaseManager = App.getAppComponent().purchaseManager();
            // The purchase result is read as a boolean; on success the flag is stored through the
            // data manager and the status text changed.
            if (purchaseManager.purchase(SubscriptionUtils.getSkus(requireContext()).get(0))) {
                dataManager.setPremium(true);
                status.setText(R.string.premium_active);
            } else {
                // A failed purchase leaves premium and the status untouched and shows a long
                // toast.
                Toast.makeText(requireContext(), R.string.premium_purchase_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
