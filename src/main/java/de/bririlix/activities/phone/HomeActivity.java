/*
 * Hosts the main phone screen: it turns menu elements and deep-link keys into content fragments,
 * keeps the toolbar title and up arrow in step with the fragment back stack, and routes back
 * presses through the drawer, the base class and the back stack before falling back to the
 * overview. When a search or asset screen is pushed, the current title is saved in titleStack
 * under the back-stack count at that moment. onBackStackChanged later reads it back under the new,
 * lower count. Login events, the login dialog and its activity results meet in the dialogFragment
 * field, which holds the last dialog that showDialogFragment built.
 */
package de.bririlix.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;

import dagger.android.AndroidInjection;

import de.bririlix.BaseActivity;
import de.bririlix.R;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.tracking.EventLogger;
import de.bririlix.core.tracking.MixpanelTracker;
import de.bririlix.enums.MenuElement;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.events.ShowDetailsEvent;
import de.bririlix.fragments.FavoritesFragment;
import de.bririlix.fragments.OverviewFragment;
import de.bririlix.fragments.SearchFragment;
import de.bririlix.fragments.StartFragment;
import de.bririlix.fragments.dialogs.DetailDialogFragment;
import de.bririlix.fragments.dialogs.DialogFactory;
import de.bririlix.fragments.dialogs.LegalDialogFragment;
import de.bririlix.fragments.dialogs.LoginDialogFragment;
import de.bririlix.fragments.dialogs.MyAccountDialogFragment;
import de.bririlix.fragments.epg.EpgFragment;
import de.bririlix.fragments.listings.ChannelFragment;
import de.bririlix.fragments.listings.CinemaFragment;
import de.bririlix.fragments.listings.MyChannelsFragment;
import de.bririlix.fragments.premium.PremiumFragment;
import de.bririlix.helper.DateUtils;
import de.bririlix.interfaces.BackHandler;
import de.bririlix.interfaces.NavigationCallbacks;
import de.bririlix.interfaces.ProgramItemDetails;
import de.bririlix.lib.data.DOChannel;
import de.bririlix.lib.data.EPGPlayerMediaItem;
import de.bririlix.mvp.model.Asset;
import de.bririlix.navigation.BackStackState;
import de.bririlix.player.PlayerCallback;
import de.bririlix.ui.common.ActivityAwareFragment;
import de.bririlix.ui.settings.SettingsFragment;
import de.bririlix.utils.LoginUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class HomeActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener, NavigationCallbacks, ChannelOpener {
    /**
     * Entry count seen at the previous onBackStackChanged, so the next call can tell a pop (the
     * count dropped) from a push.
     */
    private int backStackCount;
    /**
     * Last dialog built by showDialogFragment; onActivityResult forwards request code 29 to it,
     * and drops the result if no dialog has been shown yet.
     */
    private LoginDialogFragment dialogFragment;
    /**
     * Set from outside through setBackHandled and read back through isBackHandled.
     */
    private boolean backHandled;

    /**
     * Clears the shared search filter: a null query, and -1 for genre, day and time. Called from
     * onBackPressed just before a back press on a leavable overview is passed to the base class.
     */
    private void resetFilterState() {
        filterState.setQuery(null);
        filterState.setGenre(-1);
        filterState.setDay(-1);
        filterState.setTime(-1);
    }

    @Override
    public void onMenuElementSelected(MenuElement menuElement) {
        super.onMenuElementSelected(menuElement);
        if (menuElement != null) {
            // Overview and favorites get an empty title, and every other element shows its own
            // text resource. A null element leaves the title untouched, which openMediaItem and
            // the fallback in updateMenuForFragment rely on.
            if (MenuElement.OVERVIEW != menuElement && MenuElement.FAVORITES != menuElement) {
                setTitle(menuElement.getTextResId());
            } else {
                setTitle("");
            }
        }
    }

    /**
     * A missing action bar is ignored. showSearchFragment hides the arrow, and an emptied back
     * stack or a pop onto a StartFragment shows it again.
     */
    protected void setUpButtonVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
        }
    }

    @Override
    public boolean isBackHandled() {
        return backHandled;
    }

    @Override
    public void goToOverview() {
        // addToHistory is true and there is no bundle, so a fragment is only replaced when
        // navigateTo's check against currentElement lets it through.
        navigateTo(MenuElement.OVERVIEW, null, true);
    }

    // Called whenever the fragment back stack changes
    @Override
    public void onBackStackChanged() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        // With no entries left, the root fragment is showing again, so the menu selection, drawer
        // lock and up arrow are synced to it.
        if (count == 0) {
            updateMenuForFragment(getCurrentFragment());
            setUpButtonVisible(true);
        }
        // A lower count means a pop. Example: going from 2 entries to 1 restores the title under
        // key 1, which openMediaItem or showSearchFragment stored while the stack held 1 entry,
        // just before their push. Removing the key keeps a later push at that depth from finding a
        // stale title.
        if (count < this.backStackCount) {
            // This branch neither reads nor removes the title stored under count.
            if (getCurrentFragment() instanceof StartFragment) {
                setTitle("");
                setUpButtonVisible(true);
            } else {
                setTitle(this.titleStack.get(count));
                this.titleStack.remove(count);
            }
        }
        // Stored only after the comparison, so the next change is measured against this count;
        // updateBackState runs on pushes and pops alike.
        this.backStackCount = count;
        updateBackState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 29 belongs to the dialog opened by showDialogFragment
        if (requestCode != 29) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A result that arrives before any dialog was built is dropped.
        if (this.dialogFragment != null) {
            this.dialogFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Fragments of any other type attach without being given a host.
        if (fragment instanceof ActivityAwareFragment) {
            ((ActivityAwareFragment) fragment).setHost(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first and nothing else happens. Next the base
        // class may consume the press, and only then is the back stack popped.
        if (this.drawerLayout.isDrawerOpen(Gravity.START)) {
            this.drawerLayout.closeDrawer(Gravity.START);
        } else if (!this.isBackConsumed()) {
            BackStackState state = this.popBackStack(null, 0);
            // Nothing was popped, so the root screen is showing. The overview may veto leaving
            // through canLeave. If it does, the press does nothing beyond clearing the pending
            // flags below.
            if (BackStackState.NOT_POPPED == state) {
                Fragment fragment = this.getCurrentFragment();
                if (fragment instanceof OverviewFragment) {
                    if (((OverviewFragment) fragment).canLeave()) {
                        this.resetFilterState();
                        super.onBackPressed();
                    }
                } else {
                    // Any other root screen leads back to the overview instead of leaving: its
                    // menu item is checked and it is opened with addToHistory true.
                    this.selectMenuItem(R.id.menu_overview);
                    this.openMenuElement(MenuElement.OVERVIEW, null, true);
                }
            } else if (BackStackState.POPPED == state) {
                // Looked up in content_frame after popBackStack returns. A SearchFragment returns
                // early, so fragmentPushed and pendingTitle stay as they were.
                Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (fragment instanceof BackHandler) {
                    ((BackHandler) fragment).handleBack();
                    if (fragment instanceof SearchFragment) {
                        return;
                    }
                }
            }
        }
        // Reached on every other path, including a closed drawer or a refused leave, so most back
        // presses clear the pushed flag and the pending title.
        this.fragmentPushed = false;
        this.pendingTitle = "";
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Injection comes before super.onCreate, so injected fields are set before the base
        // class's onCreate runs.
        AndroidInjection.inject(this);
        super.onCreate(bundle);
        // The listener is registered before the first fragment is opened, so that change already
        // updates backStackCount.
        this.getSupportFragmentManager().addOnBackStackChangedListener(this);
        // A fresh screen with no initial fragment opens the overview. Otherwise the fragment
        // already present is kept.
        if (!this.hasInitialFragment()) {
            this.openMenuElement(MenuElement.OVERVIEW, null, true);
        }
        this.updateBackState();
        this.setupViews();
        this.initAnalytics();
        this.setUpButtonVisible(true);
    }

    @Subscribe
    public void onLoginStateEvent(LoginStateEvent loginStateEvent) {
        // The session is checked after the login state is refreshed. Without a session, login
        // starts at once, and the login views are updated either way.
        this.refreshLoginState();
        EventLogger.logLoginState();
        if (ConnectionUtils.getSession() == null) {
            LoginUtils.startLogin(this);
        }
        this.updateLoginViews();
    }

    @Subscribe
    public void onShowDetails(ShowDetailsEvent showDetailsEvent) {
        this.showDetails(showDetailsEvent);
    }

    @Override
    protected void updateMenuForFragment(Fragment fragment) {
        // The drawer is locked first and re-enabled only for the overview, favorites and start
        // screens. StartFragment, and a LegalDialogFragment of another type, select no element, so
        // the title stays as it was. Any unlisted fragment passes null, which also leaves the
        // title alone.
        this.drawerController.setEnabled(false);
        if (fragment instanceof OverviewFragment) {
            this.drawerController.setEnabled(true);
            this.onMenuElementSelected(MenuElement.OVERVIEW);
        } else if (fragment instanceof CinemaFragment) {
            this.onMenuElementSelected(MenuElement.CINEMA);
        } else if (fragment instanceof FavoritesFragment) {
            this.drawerController.setEnabled(true);
            this.onMenuElementSelected(MenuElement.FAVORITES);
        } else if (fragment instanceof PremiumFragment) {
            this.onMenuElementSelected(MenuElement.PREMIUM);
        } else if (fragment instanceof MyChannelsFragment) {
            this.onMenuElementSelected(MenuElement.MYCHANNELS);
        } else if (fragment instanceof MyAccountDialogFragment) {
            this.onMenuElementSelected(MenuElement.MYACCOUNT);
        } else if (fragment instanceof StartFragment) {
            this.drawerController.setEnabled(true);
        } else if (fragment instanceof SettingsFragment) {
            this.onMenuElementSelected(MenuElement.SETTINGS);
        } else if (fragment instanceof LegalDialogFragment) {
            LegalDialogFragment.Type type = ((LegalDialogFragment) fragment).getType();
            if (type == LegalDialogFragment.Type.PRIVACY) {
                this.onMenuElementSelected(MenuElement.PRIVACY);
            } else if (type == LegalDialogFragment.Type.IMPRINT) {
                this.onMenuElementSelected(MenuElement.IMPRINT);
            }
        } else {
            this.onMenuElementSelected(null);
        }
    }

    @Override
    protected void openMediaItem(EPGPlayerMediaItem mediaItem, Asset asset, boolean play, PlayerCallback callback) {
        // A null item, or one whose asset id equals NOT_SET written as a string, is ignored.
        // Otherwise the title is saved under the current count before the asset opens, for
        // onBackStackChanged to restore on the matching pop.
        if (mediaItem != null && !String.valueOf(EPGPlayerMediaItem.NOT_SET).equals(mediaItem.getAssetId())) {
            this.titleStack.put(this.getSupportFragmentManager().getBackStackEntryCount(), this.getTitle());
            this.onMenuElementSelected(null);
            this.openAsset(mediaItem.getAssetId(), asset, play, callback);
        }
    }

    @Override
    protected void showSearchFragment(SearchFragment searchFragment) {
        // Saves the title under the pre-push count for onBackStackChanged. onBackPressed clears
        // fragmentPushed again, unless the fragment in content_frame after a pop is a
        // SearchFragment.
        this.titleStack.put(this.getSupportFragmentManager().getBackStackEntryCount(), this.getTitle());
        this.addFragment(searchFragment, false);
        this.setUpButtonVisible(false);
        this.fragmentPushed = true;
    }

    @Override
    public void navigateTo(MenuElement menuElement, Bundle bundle, boolean addToHistory) {
        super.navigateTo(menuElement, bundle, addToHistory);
        // super.navigateTo runs on every call. A new fragment is only built for a non-null element
        // that differs from currentElement or comes with a bundle, so choosing the current element
        // again with no bundle keeps the shown fragment.
        if (menuElement != null && (menuElement != this.currentElement || bundle != null)) {
            Fragment fragment = null;
            // Elements without a case here reach replaceContentFragment with a null fragment.
            switch (menuElement) {
                case OVERVIEW:
                    fragment = OverviewFragment.newInstance(bundle);
                    break;
                case CINEMA:
                    fragment = CinemaFragment.newInstance(bundle);
                    break;
                case FAVORITES:
                    fragment = FavoritesFragment.newInstance();
                    break;
                case PREMIUM:
                    fragment = PremiumFragment.newInstance();
                    break;
                case MYCHANNELS:
                    // The premium flag is read from dataManager at the moment of navigation.
                    fragment = MyChannelsFragment.newInstance(true, this.dataManager.isPremium());
                    break;
                case MYACCOUNT:
                    fragment = MyAccountDialogFragment.newInstance();
                    break;
                case LOGINOUT: {
                    // The session is read once, so the check below still sees the state from
                    // before logout ran.
                    boolean loggedOut = ConnectionUtils.getSession() == null;
                    if (loggedOut) {
                        // Details are passed only when the bundle carries login set to true; a
                        // missing bundle or key gives null details.
                        boolean login = bundle != null && bundle.getBoolean("login");
                        this.showDialogFragment(login ? this.defaultDetails : null, true, null, null, null);
                    } else {
                        this.logout();
                    }
                    // While logged out the account screen gives way to the overview
                    if (loggedOut && this.getCurrentFragment() instanceof MyAccountDialogFragment) {
                        fragment = OverviewFragment.newInstance(bundle);
                        break;
                    }
                    // Every other LOGINOUT path returns here without replacing the content
                    // fragment.
                    return;
                }
                case SETTINGS:
                    fragment = SettingsFragment.newInstance();
                    break;
                case IMPRINT:
                    fragment = LegalDialogFragment.newInstance(LegalDialogFragment.Type.IMPRINT, false);
                    break;
                case PRIVACY:
                    fragment = LegalDialogFragment.newInstance(LegalDialogFragment.Type.PRIVACY, false);
                    break;
                default:
                    break;
            }
            this.replaceContentFragment(fragment);
        }
    }

    @Override
    public void showDialogFragment(ProgramItemDetails programItemDetails, boolean login, DetailDialogFragment.Mode mode, EPGPlayerMediaItem mediaItem, MixpanelTracker.TrackingSource source) {
        // Each call replaces dialogFragment with a new dialog built from mode and source, then
        // shows it with the given details and no tag.
        this.dialogFragment = DialogFactory.create(mode, source);
        this.dialogFragment.setDetails(programItemDetails);
        this.dialogFragment.show(this.getSupportFragmentManager(), null);
    }

    @Override
    protected boolean handleDeepLink(String key, List<String> params) {
        int index;
        // Keys are first mapped to case numbers and then dispatched. An unknown key maps to -1 and
        // goes to the base class, whose result is returned. Every key handled here returns false.
        switch (key) {
            case "cinema":
                index = 4;
                break;
            case "medialib":
                index = 2;
                break;
            case "epg":
                index = 5;
                break;
            case "tip":
                index = 3;
                break;
            case "start":
                index = 0;
                break;
            case "channel":
                index = 1;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
                this.openMenuElement(MenuElement.OVERVIEW, null, true);
                break;
            // Opens the CHANNEL element with a deep-link marker. If a first parameter is given and
            // names a known channel, that channel's screen is then pushed with addToHistory false.
            // Unknown ids are skipped.
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA", "channel");
                this.openMenuElement(MenuElement.CHANNEL, bundle, true);
                if (params != null && params.size() > 0) {
                    String channelId = params.get(0);
                    DOChannel channel = this.dataManager.getChannelByIdAll(channelId);
                    if (channel != null) {
                        this.openChannel(channel, false);
                    }
                }
                break;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA", "medialib");
                this.openMenuElement(MenuElement.LIBRARY, bundle, true);
                break;
            }
            case 3: {
                Bundle bundle = new Bundle();
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA", "highlights");
                this.openMenuElement(MenuElement.HIGHLIGHTS, bundle, true);
                break;
            }
            case 4: {
                Bundle bundle = new Bundle();
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA", "cinema");
                if (params != null && params.size() > 0) {
                    // The first parameter, if any, is passed to the fragment under the key cinema.
                    bundle.putString("cinema", params.get(0));
                }
                this.openMenuElement(MenuElement.CINEMA, bundle, true);
                break;
            }
            case 5: {
                Bundle bundle = new Bundle();
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA", "epg");
                // A time is only worked out when at least a mode is given as the second parameter.
                if (params != null && params.size() > 1) {
                    Calendar calendar = null;
                    String timeModeName = params.get(1);
                    // An empty or unknown mode name falls back to NOW, and an unknown one is also
                    // logged.
                    EpgFragment.TimeMode timeMode = EpgFragment.TimeMode.NOW;
                    if (!TextUtils.isEmpty(timeModeName)) {
                        try {
                            timeMode = EpgFragment.TimeMode.valueOf(timeModeName);
                        } catch (IllegalArgumentException e) {
                            Timber.e("Invalid TimeMode %s", timeModeName);
                        }
                    }
                    switch (timeMode) {
                        case NOW:
                            // NOW yields a time only when a date follows, so the date can be
                            // applied to the current time of day. For example, params x and NOW
                            // give no epg extra at all.
                            if (params.size() > 2) {
                                calendar = DateUtils.now();
                            }
                            break;
                        case PRIMETIME:
                            // 20:15:00.000 today
                            calendar = DateUtils.now();
                            calendar.set(Calendar.HOUR_OF_DAY, 20);
                            calendar.set(Calendar.MINUTE, 15);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            break;
                        case NIGHT:
                            // 22:00:00.000 today
                            calendar = DateUtils.now();
                            calendar.set(Calendar.HOUR_OF_DAY, 22);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            break;
                        default:
                            break;
                    }
                    // Example: params x, PRIMETIME and a yyyy-MM-dd date give 20:15 on that date.
                    // A date that fails to parse is logged, and the time for today is kept.
                    if (params.size() > 2 && calendar != null) {
                        String dateString = params.get(2);
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        try {
                            Date date = format.parse(dateString);
                            // Read through a default-zone Calendar, so its fields match the zone
                            // the format parsed in.
                            Calendar parsed = Calendar.getInstance();
                            parsed.setTimeInMillis(date.getTime());
                            // Copy year, month and day of month, keep the time of day
                            calendar.set(Calendar.YEAR, parsed.get(Calendar.YEAR));
                            calendar.set(Calendar.MONTH, parsed.get(Calendar.MONTH));
                            calendar.set(Calendar.DAY_OF_MONTH, parsed.get(Calendar.DAY_OF_MONTH));
                        } catch (ParseException e) {
                            Timber.i(e, "Can't parse deeplinking epg date");
                        }
                    }
                    if (calendar != null) {
                        // Stored as epoch milliseconds under the key epg.
                        bundle.putLong("epg", calendar.getTimeInMillis());
                    }
                }
                // The EPG element opens even when no time could be worked out.
                this.openMenuElement(MenuElement.EPG, bundle, true);
                break;
            }
            default:
                return super.handleDeepLink(key, params);
        }
        return false;
    }

    @Override
    public void openChannel(DOChannel channel, boolean addToHistory) {
        // channel must not be null; its id is read directly.
        this.openChannelById(channel.getId(), addToHistory);
    }

    public void openChannelById(String id, boolean addToHistory) {
        // The fragment gets the id, the history flag and the current pixel width of content_frame,
        // which is 0 if the view has not been laid out yet.
        this.addFragment(ChannelFragment.newInstance(id, addToHistory, this.findViewById(R.id.content_frame).getWidth()), false);
    }

    @Override
    public void setBackHandled(boolean handled) {
        this.backHandled = handled;
    }
}
