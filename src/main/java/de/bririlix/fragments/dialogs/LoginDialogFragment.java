/*
 * Sends the trimmed mail and the password to the client service login URL. On success it stores
 * the session and user data, announces the new login state on the bus, calls the onLoggedIn() hook
 * and closes. The request runs on the io scheduler and its result comes back on the main thread.
 * The submit button stays disabled while it runs and is enabled again only by showError(), and
 * stopping the dialog disposes the request.
 */
package de.bririlix.fragments.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dagger.android.support.AndroidSupportInjection;
import de.bririlix.R;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.fragments.dialog.ClientServiceUrls;
import de.bririlix.fragments.dialog.ForgotPasswordDialogFragment;
import de.bririlix.interfaces.ProgramItemDetails;
import de.bririlix.lib.data.clientservice.ClientServiceDO;
import de.bririlix.lib.data.clientservice.DOCSUser;
import de.bririlix.lib.rest.RestErrorParser;
import de.bririlix.lib.rest.request.LoginRequest;
import de.bririlix.lib.rest.service.ClientService;
import de.bririlix.lib.user.UserData;
import de.bririlix.lib.user.UserDataManager;

import javax.inject.Inject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Logs the user in with mail and password; the link below opens the forgot-password dialog.
 */
public class LoginDialogFragment extends DetailDialogFragment implements View.OnClickListener {

    @Inject
    ClientService clientService;

    @Inject
    Retrofit retrofit;

    private EditText mailEdit;
    private EditText passwordEdit;
    private TextView submitView;
    private TextView errorView;
    private Disposable disposable;

    /**
     * The login is the same whatever it is asked for.
     */
    public void setDetails(ProgramItemDetails details) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection comes first so that clientService and retrofit are set before anything later
        // in the lifecycle uses them.
        AndroidSupportInjection.inject(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mailEdit = view.findViewById(R.id.fragment_login_et_mail);
        passwordEdit = view.findViewById(R.id.fragment_login_et_password);
        submitView = view.findViewById(R.id.fragment_login_tv_submit);
        errorView = view.findViewById(R.id.fragment_login_tv_error);
        submitView.setOnClickListener(this);
        view.findViewById(R.id.fragment_login_tv_forgot).setOnClickListener(this);
    }

    @Override
    public void onStop() {
        // A request disposed here delivers neither callback, so no result touches the views of a
        // stopped dialog.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Every other registered click comes from the submit view.
        if (v.getId() == R.id.fragment_login_tv_forgot) {
            // The trimmed mail is handed over so the forgot-password dialog can start from it.
            ForgotPasswordDialogFragment.newInstance(mailEdit.getText().toString().trim())
                    .show(getParentFragmentManager(), null);
            return;
        }
        errorView.setVisibility(View.GONE);
        // Disabled so that a second tap cannot start a parallel login while one is running.
        submitView.setEnabled(false);
        // The password is sent untrimmed, so leading or trailing spaces stay part of it.
        disposable = clientService.login(ClientServiceUrls.getLoginUrl(),
                new LoginRequest(mailEdit.getText().toString().trim(), passwordEdit.getText().toString()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<DOCSUser>>() {
                    @Override
                    public void onSuccess(Response<DOCSUser> response) {
                        DOCSUser user = response.body();
                        if (response.isSuccessful() && user != null) {
                            // The session token comes from the X-Session response header, paired
                            // with the user's premium flag.
                            ConnectionUtils.setSession(new UserSession(response.headers().get("X-Session"),
                                    user.isPremium()));
                            UserDataManager.setUserData(new UserData(user));
                            // Session and user data are stored before the event, so its
                            // subscribers already see the new login.
                            BusProvider.getInstance().post(new LoginStateEvent());
                            onLoggedIn();
                            dismiss();
                        } else {
                            // Any unsuccessful response or one with no body lands here; the
                            // server's message is used when the error body can be parsed.
                            ClientServiceDO error = RestErrorParser.parseErrorBody(retrofit, response,
                                    ClientServiceDO.class);
                            showError(error != null ? error.getError() : null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures without a response, such as a network error, always show the
                        // generic message.
                        showError(null);
                    }
                });
    }

    /**
     * After a successful login, before the dialog closes.
     */
    protected void onLoggedIn() {
    }

    private void showError(String error) {
        submitView.setEnabled(true);
        // A null or empty message falls back to the generic login failure text.
        errorView.setText(TextUtils.isEmpty(error) ? getString(R.string.login_dialog_login_failed) : error);
        errorView.setVisibility(View.VISIBLE);
    }
}
