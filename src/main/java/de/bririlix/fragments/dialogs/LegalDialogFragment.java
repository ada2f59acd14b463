/*
 * Shows a legal page of the back end in a WebView. A Type passed in the arguments picks the page,
 * and a flag passed with it shows or hides the close button.
 */
package de.bririlix.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import de.bririlix.App;
import de.bririlix.R;
import de.bririlix.fragments.dialog.BaseDialogFragment;

/**
 * The imprint or the privacy page, from the back end; as a dialog it has a close button.
 */
public class LegalDialogFragment extends BaseDialogFragment {

    public enum Type {
        IMPRINT("imprint"), PRIVACY("privacy");

        /**
         * The path segment after legal/, e.g. PRIVACY loads the base URL followed by
         * legal/privacy.
         */
        private final String page;

        Type(String page) {
            this.page = page;
        }
    }

    public static LegalDialogFragment newInstance(Type type, boolean closable) {
        LegalDialogFragment fragment = new LegalDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("type", type);
        args.putBoolean("closable", closable);
        fragment.setArguments(args);
        return fragment;
    }

    public Type getType() {
        // Needs the arguments set by newInstance(); without them this throws.
        return (Type) requireArguments().getSerializable("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_legal;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.fragment_legal_iv_close);
        // A dialog that is not closable hides the button entirely instead of disabling it.
        close.setVisibility(requireArguments().getBoolean("closable") ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> dismiss());
        ((WebView) view.findViewById(R.id.fragment_legal_wv)).loadUrl(
                App.getAppComponent().prefsManager().getBaseUrl() + "legal/" + getType().page);
    }
}
