/*
 * Dialog fragment that collects an email address and asks the client service API, through Retrofit
 * and RxJava, to send a password reset. The address given to newInstance travels through the
 * arguments bundle into a field and pre-fills the input in onViewCreated. submitRequest reads the
 * input again when the submit button or the keyboard send action fires. A private State enum
 * drives the progress bar and submit button through setState: QUERYING while the request runs,
 * NORMAL after any failure, and SUCCESS just before dismissing. Server validation errors for the
 * email key appear on the input layout, other errors become toasts, and the pending request is
 * disposed in onStop.
 */
package de.bririlix.fragments.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;

import dagger.android.support.AndroidSupportInjection;
import de.bririlix.R;
import de.bririlix.lib.data.clientservice.ClientServiceDO;
import de.bririlix.lib.rest.RestErrorParser;
import de.bririlix.lib.rest.request.ForgotPasswordRequest;
import de.bririlix.lib.rest.service.ClientServiceApi;
import de.bririlix.lib.util.KeyboardUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Fragment to handle the forgot password dialog.
 */
@SuppressWarnings("ConstantConditions")
public class ForgotPasswordDialogFragment extends BaseDialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Shows server validation messages for the email key, and is cleared at the start of each
     * submit.
     */
    private TextInputLayout mailLayout;

    private EditText mailField;

    /**
     * Address passed through newInstance; it only pre-fills the field, because submitRequest reads
     * the field text instead.
     */
    private String mail;

    private TextView submitView;

    private View progressView;

    /**
     * The latest reset request, replaced by each submit; disposing it in onStop stops its
     * callbacks from touching views after the fragment stops.
     */
    private Disposable subscription;

    @Inject
    ClientServiceApi restService;

    @Inject
    Retrofit retrofit;

    /**
     * The framework recreates fragments through this empty constructor, so the address must go
     * through newInstance and the arguments bundle.
     */
    public ForgotPasswordDialogFragment() {
    }

    public static ForgotPasswordDialogFragment newInstance(String mail) {
        ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();

        Bundle args = new Bundle();
        // onCreate reads this same key back; the bundle survives recreation of the fragment, while
        // plain fields do not.
        args.putString("de.bririlix.KEY_MAIL", mail);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // restService and retrofit are filled here, before any request can be submitted.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, mail stays null and setText(null) later leaves the field empty.
        if (args != null) {
            this.mail = args.getString("de.bririlix.KEY_MAIL");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forgotpw;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.fragment_forgotpw_iv_close).setOnClickListener(this);

        this.progressView = view.findViewById(R.id.fragment_forgotpw_pb_progress);

        this.mailField = (EditText) view.findViewById(R.id.fragment_forgotpw_et_mail);
        this.mailField.setOnEditorActionListener(this);
        this.submitView = (TextView) view.findViewById(R.id.fragment_forgotpw_tv_submit);
        this.submitView.setOnClickListener(this);
        this.mailLayout = (TextInputLayout) view.findViewById(R.id.fragment_forgotpw_tip_mail);

        this.mailField.setText(this.mail);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views exist here because onViewCreated has already run; this sets the submit label,
        // enables the button and hides the progress bar.
        setState(State.NORMAL);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden while the dialog window is still available.
        KeyboardUtils.hideKeyboard(getActivity(), getDialog());
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Null when nothing has been submitted yet.
        if (this.subscription != null) {
            this.subscription.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The keyboard is hidden before dismiss so it does not stay open over the activity.
            case R.id.fragment_forgotpw_iv_close:
                KeyboardUtils.hideKeyboard(getActivity(), getDialog());
                dismiss();
                break;

            case R.id.fragment_forgotpw_tv_submit:
                submitRequest();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the send action submits; for any other action this returns false, so the default
        // editor handling runs.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            submitRequest();
            handled = true;
        }

        return handled;
    }

    /**
     * Clears old errors, sends the field text and switches to QUERYING; the outcome later sets
     * NORMAL, or SUCCESS and dismiss.
     */
    private void submitRequest() {
        // Reset error
        this.mailLayout.setError(null);
        this.mailLayout.setErrorEnabled(false);
        clearErrors();

        // Read inputs
        String mail = this.mailField.getText().toString();

        // Change dialog state
        setState(State.QUERYING);

        // Make request
        ForgotPasswordRequest request = new ForgotPasswordRequest(mail);

        // The call runs on the io scheduler and the result is delivered on the main thread,
        // because both callbacks change views and show toasts.
        this.subscription = this.restService.requestPasswordReset(RestConfig.getForgotPasswordEndpoint(), request)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<ClientServiceDO>>() {
                    @Override
                    public void onSuccess(Response<ClientServiceDO> response) {

                        final FragmentActivity activity = getActivity();

                        // Because the stream emits a Response, statuses outside 2xx also land in
                        // onSuccess, and isSuccessful tells them apart.
                        if (response.isSuccessful()) {
                            // SUCCESS keeps the button disabled while the dialog is dismissed, so
                            // it cannot be pressed again.
                            setState(State.SUCCESS);

                            KeyboardUtils.hideKeyboard(getActivity(), getDialog());
                            dismiss();

                            Toast.makeText(activity, R.string.forgot_password_dialog_success, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Error
                            ClientServiceDO entries = RestErrorParser
                                    .parseErrorBody(retrofit, response, ClientServiceDO.class);

                            // Field errors take priority. Only when no validation message was
                            // applied, or the error body can't be read, is the server's error text
                            // shown as a toast, or the fallback string if there is none.
                            if (entries == null || !applyValidationErrors(entries)) {
                                // Error wasn't set by validation... Must be some custom error.
                                setState(State.NORMAL);

                                // Example: if validations only cover a key other than email, no
                                // field error is set, so this shows the server's error text, or
                                // the fallback string when that text is empty.
                                String errors = entries != null ? entries.getError() : null;

                                if (!TextUtils.isEmpty(errors)) {
                                    Toast.makeText(activity, errors, Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(activity, R.string.forgot_password_dialog_error, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network and conversion failures end here; NORMAL re-enables the button
                        // so the user can retry.
                        setState(State.NORMAL);
                        Toast.makeText(getActivity(), R.string.forgot_password_dialog_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Applies the given errors to the views of this.
     *
     * @param entries
     * @return true if any errors were found and applied.
     */
    private boolean applyValidationErrors(ClientServiceDO entries) {
        // Only the email key maps to a view. Messages under other keys are ignored and do not
        // count, so a body holding only a password message returns false and the caller falls back
        // to a toast.
        boolean didSetErrors = false;
        if (entries != null) {
            Map<String, List<String>> errors = entries.getValidations();
            if (errors != null && !errors.isEmpty()) {
                didSetErrors = false;
                for (String key : errors.keySet()) {
                    List<String> list = errors.get(key);
                    if (list != null && !list.isEmpty()) {
                        // Joins the list into one message; an empty result is skipped and sets no
                        // error.
                        String error = ClientServiceDO.combineValidationValues(list);
                        if (TextUtils.isEmpty(error)) {
                            continue;
                        }

                        switch (key) {
                            case "email":
                                this.mailLayout.setError(error);
                                didSetErrors = true;
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }

        // NORMAL re-enables submit so a corrected address can be sent again; because true is
        // returned, the caller skips its own toast.
        if (didSetErrors) {
            setState(State.NORMAL);
        }

        return didSetErrors;
    }

    /**
     * Updates the UI depending on the set state.
     *
     * @param state
     */
    private void setState(State state) {
        // SUCCESS and QUERYING both blank the label and disable the button, and differ only in
        // whether the progress bar is visible; any other value falls through to NORMAL.
        switch (state) {
            case SUCCESS:
                this.progressView.setVisibility(View.GONE);
                this.submitView.setText("");
                this.submitView.setSelected(true);
                this.submitView.setEnabled(false);
                break;

            case QUERYING:
                this.progressView.setVisibility(View.VISIBLE);
                this.submitView.setText("");
                this.submitView.setSelected(true);
                this.submitView.setEnabled(false);
                break;

            case NORMAL:
            default:
                this.progressView.setVisibility(View.GONE);
                this.submitView.setText(R.string.forgot_password_dialog_submit);
                this.submitView.setSelected(false);
                this.submitView.setEnabled(true);
                break;
        }
    }

    /**
     * The state is not saved across recreation, so onActivityCreated always starts the dialog in
     * NORMAL.
     */
    private enum State {
        NORMAL,
        QUERYING,
        SUCCESS
    }

}
