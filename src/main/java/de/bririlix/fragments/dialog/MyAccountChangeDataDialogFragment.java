/*
 * Lets a signed-in user edit one part of their profile: name with gender and birthday, email
 * address, or password, chosen by the ChangeValue passed in the arguments. onCreate reads that
 * value and the cached UserData, onActivityCreated binds the views and shows only the matching
 * section, and the accept button, tagged with the same value, sends the matching server call. For
 * name and mail, the Single first copies the returned data into UserData in a doOnSuccess step,
 * then reports on the main thread, where updateState moves the form through NORMAL, CHANGING and
 * SUCCESS. Server validation errors are mapped back onto fields, and onStop disposes the pending
 * request.
 */
package de.bririlix.fragments.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dagger.android.support.AndroidSupportInjection;
import de.bririlix.R;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.model.user.Birthday;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.events.UserDataChangedEvent;
import de.bririlix.helper.CalendarHelper;
import de.bririlix.lib.data.clientservice.ClientServiceDO;
import de.bririlix.lib.data.clientservice.DOCSUser;
import de.bririlix.lib.rest.RestErrorParser;
import de.bririlix.lib.rest.request.ChangeEmailRequest;
import de.bririlix.lib.rest.request.ChangePasswordRequest;
import de.bririlix.lib.rest.service.ClientService;
import de.bririlix.lib.user.UserData;
import de.bririlix.lib.user.UserDataManager;
import de.bririlix.lib.util.KeyboardUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.Retrofit;
import timber.log.Timber;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Dialog that provides functions to change values of the loginUser profile.
 *
 */
public class MyAccountChangeDataDialogFragment extends BaseDialogFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Selects which section the dialog shows and which request accept sends; it is also stored as
     * the accept button's tag, which onClick and updateState read back to pick the request and the
     * label.
     */
    public enum ChangeValue {
        NAME, MAIL, PASSWORD
    }

    /**
     * Drives the accept button and progress view in updateState: NORMAL lets the user submit,
     * CHANGING shows progress and blocks further taps, SUCCESS shows the success text and keeps
     * the button disabled.
     */
    public enum ChangeState {
        NORMAL, CHANGING, SUCCESS;
    }

    /**
     * Used only by RestErrorParser to read the error body of an unsuccessful response into a
     * DOCSUser.
     */
    @Inject
    Retrofit retrofit;

    /**
     * Sends the email and password changes.
     */
    @Inject
    ClientService infoService;

    /**
     * Sends the name, gender and birthday update through updateUser.
     */
    @Inject
    ClientService accountService;

    /**
     * Selected birthday; null until a stored birthday is loaded or the date picker sets one, and
     * while null the NAME update sends no birthday.
     */
    private Calendar birthdayCalendar;

    /**
     * Read once in onCreate; the NAME and MAIL sections fill their fields from it.
     */
    private UserData userData;
    /**
     * Visible only in CHANGING, while a request is running.
     */
    private View progressView;

    /**
     * Its checked button id is turned into the gender code on accept, and its selected state marks
     * a gender validation error.
     */
    private RadioGroup genderGroup;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private EditText nameEdit;

    /**
     * Text that shows currently selected birthday when clicked.
     */
    private TextView birthdayText;

    /**
     * Edit text for loginUser mail
     */
    private EditText mailEdit;

    /**
     * Edit text that must contain same value as {@code mailEdit}
     */
    private EditText mailRepeatEdit;

    /**
     * Edit text for old password
     */
    private EditText oldPasswordEdit;

    /**
     * Edit text for new password
     */
    private EditText newPasswordEdit;

    /**
     * Edit text that must contain same value as {@code newPasswordEdit}
     */
    private EditText newPasswordRepeatEdit;

    /**
     * Container around {@code oldPasswordEdit}
     */
    private ViewGroup oldPasswordContainer;

    /**
     * Container around {@code newPasswordEdit}
     */
    private ViewGroup newPasswordContainer;
    /**
     * Container around {@code newPasswordRepeatEdit}
     */
    private ViewGroup newPasswordRepeatContainer;

    /**
     * Container around {@code mailEdit}
     */
    private ViewGroup mailContainer;

    /**
     * Container around {@code nameEdit}
     */
    private ViewGroup nameContainer;

    /**
     * Container around birthday select.
     */
    private ViewGroup birthdayContainer;

    /**
     * Container around {@code mailRepeatEdit}
     */
    private ViewGroup mailRepeatContainer;

    /**
     * Value that should be changed by the dialog.
     */
    private ChangeValue changeValue;

    /**
     * Submit control; its tag carries the ChangeValue, so onClick and updateState know which
     * request and label apply.
     */
    private TextView acceptButton;
    /**
     * Subscription of the latest request only, disposed in onStop; a second accept overwrites it.
     */
    private Disposable disposable;

    /**
     * Shown in the MAIL section only when the cached user is subscribed to the newsletter.
     */
    private LinearLayout newsletterLayout;

    /**
     * Creates the dialog for one ChangeValue, stored in the arguments bundle so it survives
     * fragment recreation; onCreate reads it back under the same key.
     */
    public static MyAccountChangeDataDialogFragment newInstance(ChangeValue value) {
        MyAccountChangeDataDialogFragment f = new MyAccountChangeDataDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable("de.bririlix.EXTRA_CHANGE_VALUE", value);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the @Inject fields, retrofit and both services, before any of them is used.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            changeValue = (ChangeValue) args.getSerializable("de.bririlix.EXTRA_CHANGE_VALUE");
        }

        userData = UserDataManager.getUserData();

        // changeValue is also null when there are no arguments or the key is missing; without a
        // user or a value there is nothing to edit, so the dialog closes itself.
        if (userData == null || changeValue == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound only when a content view exists; otherwise nothing is looked up and no
        // state is set.
        View v = getView();
        if (v != null) {
            View view;

            // click listeners
            view = v.findViewById(R.id.fragment_myaccount_changedata_tv_back);
            if (view != null) {
                view.setOnClickListener(this);
            }

            // find views
            progressView = v.findViewById(R.id.fragment_myaccount_changedata_pb_progress);

            acceptButton = v.findViewById(R.id.fragment_myaccount_changedata_tv_accept);
            // The tag is where the click handler reads the change type from, instead of the
            // changeValue field.
            acceptButton.setTag(changeValue);
            acceptButton.setOnClickListener(this);

            nameContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_name);
            nameEdit = v.findViewById(R.id.fragment_myaccount_changedata_info_et_name);
            birthdayContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_birthday);
            birthdayText = v.findViewById(R.id.fragment_myaccount_changedata_info_tv_birthday_selection);
            genderGroup = v.findViewById(R.id.fragment_myaccount_changedata_info_rg_gender);
            maleButton = v.findViewById(R.id.fragment_myaccount_changedata_info_rb_male);
            femaleButton = v.findViewById(R.id.fragment_myaccount_changedata_info_rb_female);

            mailContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_mail);
            mailRepeatContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_mail_repeat);
            mailEdit = v.findViewById(R.id.fragment_myaccount_changedata_mail_et_mail);
            mailRepeatEdit = v.findViewById(R.id.fragment_myaccount_changedata_mail_et_mail_repeat);

            oldPasswordContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_oldpw);
            newPasswordContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_newpw);
            newPasswordRepeatContainer = v.findViewById(R.id.fragment_myaccount_changedata_info_vg_newpw_repeat);
            oldPasswordEdit = v.findViewById(R.id.fragment_myaccount_changedata_password_et_oldpw);
            newPasswordEdit = v.findViewById(R.id.fragment_myaccount_changedata_password_et_newpw);
            newPasswordRepeatEdit = v.findViewById(R.id.fragment_myaccount_changedata_password_et_newpw_repeat);

            newsletterLayout = v.findViewById(R.id.fragment_myaccount_changedata_ll_newsletter);

            // Only the chosen section is made visible and only its labels get click listeners;
            // fields of the other sections are still looked up because clearErrors and
            // showValidationErrors touch all of them.
            switch (changeValue) {
                case NAME: {
                    v.findViewById(R.id.fragment_myaccount_changedata_vg_info).setVisibility(View.VISIBLE);

                    v.findViewById(R.id.fragment_myaccount_changedata_info_tv_name).setOnClickListener(this);
                    v.findViewById(R.id.fragment_myaccount_changedata_info_vg_birthday).setOnClickListener(this);
                    genderGroup.setOnCheckedChangeListener(this);

                    // load values from UserData (gender 1 = female, 2 = male)
                    final byte gender = userData.getGender();
                    // Any other gender code leaves both buttons unchecked.
                    switch (gender) {
                        case 1:
                            femaleButton.setChecked(true);
                            break;
                        case 2:
                            maleButton.setChecked(true);
                            break;
                    }

                    nameEdit.setText(userData.getName());

                    final Birthday di = userData.getBirthday();

                    if (di != null) {
                        // Keeps the loaded birthday so the picker opens on it and an accept
                        // without picking sends it back unchanged.
                        birthdayCalendar = Calendar.getInstance();
                        birthdayCalendar.setTimeInMillis(di.getTime());

                        final int day = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
                        // Calendar.MONTH is zero-based, so March is 2 and shown as 3; the string
                        // gets day, month and year in that order, e.g. 5, 3, 1990 for 5 March
                        // 1990.
                        final int month = birthdayCalendar.get(Calendar.MONTH) + 1;
                        final int year = birthdayCalendar.get(Calendar.YEAR);

                        birthdayText.setText(getString(R.string.register_dialog_hint_birthday_value, day, month, year));
                    }
                    break;
                }

                case MAIL: {
                    v.findViewById(R.id.fragment_myaccount_changedata_mail_tv_mail).setOnClickListener(this);
                    v.findViewById(R.id.fragment_myaccount_changedata_mail_tv_mail_repeat).setOnClickListener(this);
                    mailContainer.setVisibility(View.VISIBLE);
                    mailRepeatContainer.setVisibility(View.VISIBLE);

                    mailEdit.setText(userData.getEmail());
                    if (UserDataManager.getUserData().isNewsletterSubscribed()) {
                        newsletterLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }

                case PASSWORD: {
                    v.findViewById(R.id.fragment_myaccount_changedata_password_tv_oldpw).setOnClickListener(this);
                    v.findViewById(R.id.fragment_myaccount_changedata_password_tv_newpw).setOnClickListener(this);
                    v.findViewById(R.id.fragment_myaccount_changedata_password_tv_newpw_repeat).setOnClickListener(this);

                    oldPasswordContainer.setVisibility(View.VISIBLE);
                    newPasswordContainer.setVisibility(View.VISIBLE);
                    newPasswordRepeatContainer.setVisibility(View.VISIBLE);
                    // The password hint appears only in the PASSWORD section.
                    v.findViewById(R.id.fragment_myaccount_changedata_info_v_pw_hint).setVisibility(View.VISIBLE);
                    break;
                }
            }

            // Sets the accept label for the current value, hides progress and enables the button.
            updateState(ChangeState.NORMAL);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myaccount_changedata;
    }

    @Override
    public void onPause() {
        // Hides the keyboard whenever the dialog leaves the foreground, not only on an explicit
        // close.
        KeyboardUtils.hideKeyboard(getActivity(), getDialog());
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only the latest request is tracked. Disposing it here drops any pending response, so no
        // callbacks touch the views after the dialog stops; the form is ready again for a retry.
        if (disposable != null) {
            disposable.dispose();
            updateState(ChangeState.NORMAL);
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_myaccount_changedata_tv_back:
                // Hides the keyboard before closing so it does not stay open over the screen
                // below.
                KeyboardUtils.hideKeyboard(getActivity(), getDialog());
                dismiss();
                break;

            case R.id.fragment_myaccount_changedata_tv_accept:
                final Object tag = v.getTag();

                if (tag instanceof ChangeValue) {
                    // Stays null when a local check fails, so nothing is subscribed and the state
                    // stays NORMAL.
                    Single<Response<DOCSUser>> result = null;
                    switch ((ChangeValue) tag) {
                        case NAME: {
                            // remove old errors
                            clearErrors();

                            // CHANGING disables the accept button until a response or error resets
                            // it, so a second tap cannot start another request meanwhile.
                            updateState(ChangeState.CHANGING);

                            final String name = nameEdit.getText().toString();

                            final int genderId = genderGroup.getCheckedRadioButtonId();
                            // The female button yields 1 and the male button 2, matching the coding
                            // used when loading; with neither checked the gender stays 0.
                            final int gender = (genderId == R.id.fragment_myaccount_changedata_info_rb_female) ? 1
                                    : (genderId == R.id.fragment_myaccount_changedata_info_rb_male) ? 2 : 0;

                            // Converted through milliseconds; a null birthday is sent when none
                            // was ever loaded or picked.
                            final Birthday birthday = birthdayCalendar != null ? new Birthday(birthdayCalendar.getTimeInMillis()) : null;

                            // Only name, gender, birthday and the current newsletter flag come
                            // from the form and cache; the remaining arguments are passed as 0,
                            // null, null and true.
                            final DOCSUser user = new DOCSUser(0, name, (byte) gender, null, null, birthday, UserDataManager.getUserData().isNewsletterSubscribed(), true);
                            // doOnSuccess sits upstream of observeOn, so the cached UserData and
                            // tracker are updated before the main-thread observer posts
                            // UserDataChangedEvent and listeners reload.
                            result = accountService.updateUser(ClientServiceUrls.getUserUrl(), user)
                                    .doOnSuccess(new Consumer<Response<DOCSUser>>() {
                                        @Override
                                        public void accept(Response<DOCSUser> response) throws Exception {
                                            handleResponse(response);
                                        }

                                        public void handleResponse(Response<DOCSUser> response) throws Exception {
                                            final DOCSUser user = response.body();

                                            // Only a successful response with a body updates the
                                            // cache, and the values stored are those the server
                                            // returned, not the typed ones.
                                            if(response.isSuccessful()) {
                                                if (user != null) {
                                                    final UserData data = UserDataManager.getUserData();
                                                    if (data != null) {
                                                        data.setName(user.getName());
                                                        data.setGender(user.getGender());
                                                        data.setBirthday(user.getBirthday());
                                                    }

                                                    // The tracker is told about the returned user even
                                                    // when no UserData is cached.
                                                    MixpanelTracker.getInstance().updateUser(user);
                                                }
                                            }
                                        }
                                    });
                            break;
                        }

                        case MAIL: {
                            // remove old errors
                            clearErrors();

                            // Both mail fields were trimmed by clearErrors just before, so
                            // surrounding whitespace does not cause a mismatch; the comparison is
                            // case-sensitive.
                            if (!mailEdit.getText().toString().equals(mailRepeatEdit.getText().toString())) {
                                // A mismatch is shown on the repeat field and no request is sent.
                                mailRepeatEdit.setError(getString(R.string.register_dialog_register_failed_mail_repeat));
                                mailRepeatContainer.setSelected(true);
                                mailRepeatContainer.bringToFront();
                            } else {
                                updateState(ChangeState.CHANGING);

                                final String email = mailEdit.getText().toString();
                                final ChangeEmailRequest request = new ChangeEmailRequest(email);
                                result = infoService.changeEmail(ClientServiceUrls.getEmailUrl(), request)
                                        .doOnSuccess(new Consumer<Response<DOCSUser>>() {
                                            @Override
                                            public void accept(Response<DOCSUser> response) throws Exception {
                                                handleResponse(response);
                                            }

                                            public void handleResponse(Response<DOCSUser> response) throws Exception {
                                                final UserData data = UserDataManager.getUserData();
                                                final DOCSUser user = response.body();

                                                // After a successful change the new address is
                                                // cached and marked unverified.
                                                if (response.isSuccessful() && data != null && user != null) {
                                                    data.setEmail(user.getEmail());
                                                    data.setEmailVerified(false);
                                                }
                                            }
                                        });

                            }

                            break;
                        }

                        case PASSWORD: {
                            // remove old errors
                            clearErrors();

                            // Password fields are not trimmed, so leading or trailing spaces count
                            // in the comparison and are sent as typed.
                            if (!newPasswordEdit.getText().toString().equals(newPasswordRepeatEdit.getText().toString())) {
                                newPasswordRepeatEdit.setError(getString(R.string.register_dialog_register_failed_password_repeat));
                                newPasswordRepeatContainer.setSelected(true);
                                newPasswordRepeatContainer.bringToFront();
                            } else {
                                updateState(ChangeState.CHANGING);

                                final String oldPassword = oldPasswordEdit.getText().toString();
                                final String newPassword = newPasswordEdit.getText().toString();

                                final ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword);
                                // No doOnSuccess step here, since a password change leaves the
                                // cached UserData untouched.
                                result = infoService.changePassword(ClientServiceUrls.getPasswordUrl(), request);
                            }
                            break;
                        }
                    }

                    if (result != null) {
                        // Network work runs on the io scheduler and results arrive on the main
                        // thread, where the views may be touched.
                        disposable = result
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeWith(new DisposableSingleObserver<Response<DOCSUser>>() {
                                    @Override
                                    public void onError(Throwable t) {
                                        // Failures without any HTTP response end here, as do
                                        // exceptions thrown in the doOnSuccess steps: the form is
                                        // reset and a generic toast shown.
                                        Timber.e(t, "Error while changing data");
                                        updateState(ChangeState.NORMAL);
                                        Toast.makeText(getActivity(), R.string.my_account_dialog_sub_data_change_failed, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onSuccess(Response<DOCSUser> response) {
                                        // Captured before hiding the keyboard and dismissing,
                                        // because the toast and onBackPressed still need it
                                        // afterwards.
                                        final Activity activity = getActivity();

                                        if (response.isSuccessful()) {
                                            // close keyboard on success
                                            KeyboardUtils.hideKeyboard(getActivity(), getDialog());

                                            // SUCCESS keeps the button disabled while the dialog
                                            // closes.
                                            updateState(ChangeState.SUCCESS);
                                            Toast.makeText(activity, R.string.my_account_dialog_sub_data_change_success, Toast.LENGTH_LONG).show();

                                            // As a dialog it dismisses itself; when shown as a
                                            // plain fragment it leaves through the activity's back
                                            // handling instead.
                                            if (getShowsDialog()) {
                                                dismiss();
                                            } else {
                                                activity.onBackPressed();
                                            }

                                            // The event is only posted while a user is still
                                            // cached, so listeners reload data that exists.
                                            if (UserDataManager.getUserData() != null) {
                                                BusProvider.getInstance().post(new UserDataChangedEvent());
                                            }
                                        } else {
                                            // show validation errors in the right edits and show toast if failed
                                            final DOCSUser csdo = RestErrorParser.parseErrorBody(retrofit, response, DOCSUser.class);
                                            // If showValidationErrors returns true, it has already
                                            // marked the fields and reset the state to NORMAL.
                                            // Only when it finds none, or the error body can't be
                                            // read, does this branch reset the state and toast the
                                            // server's message, or a generic text when there is none.
                                            if (csdo == null || !showValidationErrors(csdo)) {
                                                updateState(ChangeState.NORMAL);

                                                final String error = csdo != null ? csdo.getError() : null;
                                                if (!TextUtils.isEmpty(error)) {
                                                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(activity, R.string.my_account_dialog_sub_data_change_failed, Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                }
                break;

            // Tapping a field's label focuses its edit and opens the keyboard, so the whole row
            // acts as the input target; the other label cases below work the same way.
            case R.id.fragment_myaccount_changedata_info_tv_name: {
                nameEdit.requestFocus();
                KeyboardUtils.showKeyboard(nameEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_mail_tv_mail: {
                mailEdit.requestFocus();
                KeyboardUtils.showKeyboard(mailEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_mail_tv_mail_repeat: {
                mailRepeatEdit.requestFocus();
                KeyboardUtils.showKeyboard(mailRepeatEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_password_tv_newpw: {
                newPasswordEdit.requestFocus();
                KeyboardUtils.showKeyboard(newPasswordEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_password_tv_newpw_repeat: {
                newPasswordRepeatEdit.requestFocus();
                KeyboardUtils.showKeyboard(newPasswordRepeatEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_password_tv_oldpw: {
                oldPasswordEdit.requestFocus();
                KeyboardUtils.showKeyboard(oldPasswordEdit, getActivity());
                break;
            }

            case R.id.fragment_myaccount_changedata_info_vg_birthday:
                // The picker starts at the chosen birthday, or at CalendarHelper's calendar when
                // none is set yet.
                Calendar c = birthdayCalendar;

                if (c == null) {
                    c = CalendarHelper.createCalendar();
                }

                // DatePickerDialog takes the zero-based month, so Calendar.MONTH passes straight
                // through; this fragment receives the pick in onDateSet.
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle(R.string.register_dialog_hint_birthday_dialog_title);
                datePickerDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // NO_ID (-1) means the selection was cleared; only a real selection removes the gender
        // error marks.
        if (checkedId != View.NO_ID) {
            maleButton.setError(null);
            femaleButton.setError(null);
            genderGroup.setSelected(false);
        }
    }

    @Override
    public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        // A fresh calendar from CalendarHelper is used and only year, month and day are
        // overwritten, so the other fields, such as the time of day, come from that helper.
        birthdayCalendar = CalendarHelper.createCalendar();

        birthdayCalendar.set(Calendar.YEAR, year);
        birthdayCalendar.set(Calendar.MONTH, monthOfYear);
        birthdayCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // monthOfYear is zero-based and shown plus one, matching the text built in
        // onActivityCreated.
        birthdayText.setText(getString(R.string.register_dialog_hint_birthday_value, dayOfMonth, monthOfYear + 1, year));

        // remove old errors
        birthdayText.setError(null);
        birthdayContainer.setSelected(false);
    }

    /**
     * Removes all errors and selections from edit texts.
     */
    @Override
    protected void clearErrors() {
        // trim input
        mailEdit.setText(mailEdit.getText().toString().trim());
        // Trimming both mail fields here makes the equality check and the sent address ignore
        // surrounding whitespace; the password fields are left as typed.
        mailRepeatEdit.setText(mailRepeatEdit.getText().toString().trim());

        // Every field's error and selected mark is reset, whatever section is visible, so a new
        // attempt starts without marks from the previous one.
        nameEdit.setError(null);
        maleButton.setError(null);
        femaleButton.setError(null);
        nameContainer.setSelected(false);
        birthdayContainer.setSelected(false);
        genderGroup.setSelected(false);

        mailEdit.setError(null);
        mailRepeatEdit.setError(null);
        mailContainer.setSelected(false);
        mailRepeatContainer.setSelected(false);

        oldPasswordEdit.setError(null);
        oldPasswordContainer.setSelected(false);

        newPasswordEdit.setError(null);
        newPasswordContainer.setSelected(false);

        newPasswordRepeatEdit.setError(null);
        newPasswordRepeatContainer.setSelected(false);
    }

    /**
     * Sets the progress view and accept button for one state; only NORMAL reads the button's tag
     * to choose the label.
     */
    private void updateState(ChangeState state) {
        switch (state) {
            case NORMAL: {
                progressView.setVisibility(View.GONE);

                Object tag = acceptButton.getTag();
                if(tag instanceof ChangeValue) {
                    switch ((ChangeValue) tag) {
                        case NAME:
                            acceptButton.setText(R.string.my_account_dialog_sub_data_change_info);
                            break;
                        case MAIL:
                            acceptButton.setText(R.string.my_account_dialog_sub_data_change_mail);
                            break;
                        case PASSWORD:
                            acceptButton.setText(R.string.my_account_dialog_sub_data_change_password);
                            break;
                    }
                }

                acceptButton.setEnabled(true);
                break;
            }

            case CHANGING: {
                progressView.setVisibility(View.VISIBLE);
                // The text is emptied so the progress view stands in for the label while the
                // request runs.
                acceptButton.setText("");
                acceptButton.setEnabled(false);
                break;
            }

            case SUCCESS: {
                progressView.setVisibility(View.GONE);
                acceptButton.setText(R.string.login_dialog_login_success);
                acceptButton.setEnabled(false);
                break;
            }
        }
    }

    /**
     * Iterates over validation errors and shows them in the right edit views.
     *
     * @param csdo {@link ClientServiceDO} containing validation errors from the server.
     * @return flag if validation errors have been found.
     */
    private boolean showValidationErrors(ClientServiceDO csdo) {
        // Becomes true once any handled key yields a non-empty message.
        boolean result = false;

        // find validation errors and display them
        final Map<String, List<String>> validations = csdo.getValidations();
        if (validations != null && !validations.isEmpty()) {
            // Each key maps to a list of messages that combineValidationValues joins into one
            // text; keys other than the six handled below are ignored and leave result false, so a
            // body with only unknown keys falls back to the toast in onSuccess.
            for (final String key : validations.keySet()) {
                final List<String> info = validations.get(key);
                if (info != null && !info.isEmpty()) {
                    final String errorMessage = ClientServiceDO.combineValidationValues(info);

                    if (!TextUtils.isEmpty(errorMessage)) {
                        switch (key) {
                            case "name":
                                nameEdit.setError(errorMessage);
                                nameContainer.setSelected(true);
                                nameContainer.bringToFront();
                                result = true;
                                break;

                            case "gender":
                                // For gender only the group's selected state marks the error; the
                                // message text is shown on neither button.
                                maleButton.setError(null);
                                femaleButton.setError(null);
                                genderGroup.setSelected(true);
                                result = true;
                                break;

                            case "birthday":
                                birthdayText.setError(errorMessage);
                                birthdayContainer.setSelected(true);
                                birthdayContainer.bringToFront();
                                result = true;
                                break;

                            case "email":
                                mailEdit.setError(errorMessage);
                                mailContainer.setSelected(true);
                                mailContainer.bringToFront();
                                result = true;
                                break;

                            case "oldPassword":
                                oldPasswordEdit.setError(errorMessage);
                                oldPasswordContainer.setSelected(true);
                                oldPasswordContainer.bringToFront();
                                result = true;
                                break;

                            case "newPassword":
                                newPasswordEdit.setError(errorMessage);
                                newPasswordContainer.setSelected(true);
                                newPasswordContainer.bringToFront();
                                result = true;
                                break;
                        }
                    }
                }
            }
        }

        // Re-enables accept so the marked fields can be corrected and sent again.
        if (result) {
            updateState(ChangeState.NORMAL);
        }

        return result;
    }
}
