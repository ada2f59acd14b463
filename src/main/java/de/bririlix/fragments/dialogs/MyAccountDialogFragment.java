/*
 * Shows the stored user's name, mail, gender and birthday, and opens the change dialog for name,
 * mail or password. Each change view carries its ChangeValue as its tag, so one onClick serves all
 * three. The fragment listens on the bus only while resumed and redraws on each
 * UserDataChangedEvent; onResume redraws too, which picks up changes made while it was paused.
 */
package de.bririlix.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.bririlix.R;
import de.bririlix.bus.BusProvider;
import de.bririlix.events.UserDataChangedEvent;
import de.bririlix.fragments.dialog.BaseDialogFragment;
import de.bririlix.fragments.dialog.MyAccountChangeDataDialogFragment;
import de.bririlix.fragments.dialog.MyAccountChangeDataDialogFragment.ChangeValue;
import de.bririlix.lib.user.UserData;
import de.bririlix.lib.user.UserDataManager;

import java.util.Calendar;

/**
 * The logged-in user's data, with the changes of name, mail and password.
 */
public class MyAccountDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static MyAccountDialogFragment newInstance() {
        return new MyAccountDialogFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myaccount;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_myaccount_tv_change_info).setTag(ChangeValue.NAME);
        view.findViewById(R.id.fragment_myaccount_tv_change_mail).setTag(ChangeValue.MAIL);
        view.findViewById(R.id.fragment_myaccount_tv_change_password).setTag(ChangeValue.PASSWORD);
        view.findViewById(R.id.fragment_myaccount_tv_change_info).setOnClickListener(this);
        view.findViewById(R.id.fragment_myaccount_tv_change_mail).setOnClickListener(this);
        view.findViewById(R.id.fragment_myaccount_tv_change_password).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        showUserData();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onUserDataChanged(UserDataChangedEvent event) {
        showUserData();
    }

    @Override
    public void onClick(View v) {
        // The tag set in onViewCreated decides which change dialog opens.
        MyAccountChangeDataDialogFragment.newInstance((ChangeValue) v.getTag()).show(getParentFragmentManager(), null);
    }

    private void showUserData() {
        UserData user = UserDataManager.getUserData();
        View view = getView();
        // Returns without changes when no user is stored or the view is gone. Otherwise an
        // unverified mail is wrapped in the notice string, and gender 1 or 2 picks the female or
        // male text while any other value leaves the field empty.
        if (user == null || view == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.fragment_myaccount_tv_name)).setText(user.getName());
        ((TextView) view.findViewById(R.id.fragment_myaccount_tv_mail)).setText(user.isEmailVerified() ? user.getEmail()
                : getString(R.string.my_account_dialog_mail_unverified, user.getEmail()));
        ((TextView) view.findViewById(R.id.fragment_myaccount_tv_gender)).setText(user.getGender() == 1
                ? getString(R.string.my_account_dialog_female)
                : user.getGender() == 2 ? getString(R.string.my_account_dialog_male) : "");
        TextView birthday = view.findViewById(R.id.fragment_myaccount_tv_birthday);
        if (user.getBirthday() != null) {
            // Read in the device's default time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(user.getBirthday().getTime());
            // Calendar months start at zero, hence the +1: a birthday of 5 March 1990 is passed as
            // 5, 3, 1990.
            birthday.setText(getString(R.string.register_dialog_hint_birthday_value, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
        } else {
            // Cleared so that a removed birthday does not leave the old date on screen.
            birthday.setText("");
        }
    }
}
