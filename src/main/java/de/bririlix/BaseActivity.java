/*
 * Gives every screen activity one shell: onCreate inflates the common layout, wires the toolbar
 * with its search view, the drawer toggle and the navigation view, and registers the activity on
 * the event bus until onDestroy. Menu choices, deep links and searches all end in the content
 * frame. Menu screens go through navigateTo and replaceContentFragment, which clear the back
 * stack. Search results and details go through addFragment, on top of the current screen.
 * Subclasses can override the generic hooks such as handleDeepLink, navigateTo and
 * updateMenuForFragment, and call setupViews once the views are ready.
 */
package de.bririlix;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

import de.bririlix.billing.PurchaseManager;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.config.AppConfig;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.tracking.AnalyticsTracker;
import de.bririlix.core.tracking.TrackingEventBus;
import de.bririlix.data.DataManager;
import de.bririlix.data.FilterState;
import de.bririlix.enums.MenuElement;
import de.bririlix.events.ShowDetailsEvent;
import de.bririlix.fragments.DetailsFragment;
import de.bririlix.fragments.OverviewFragment;
import de.bririlix.fragments.SearchFragment;
import de.bririlix.fragments.dialogs.EpgDetailsDialogFragment;
import de.bririlix.fragments.epg.EpgFragment;
import de.bririlix.interfaces.LoginListener;
import de.bririlix.interfaces.ProgramItemDetails;
import de.bririlix.lib.data.EPGPlayerMediaItem;
import de.bririlix.lib.user.UserDataManager;
import de.bririlix.mvp.model.Asset;
import de.bririlix.navigation.BackStackState;
import de.bririlix.navigation.DrawerController;
import de.bririlix.player.PlayerCallback;
import de.bririlix.util.PrefsManager;
import de.bririlix.utils.LoginUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * The activities of the app: the toolbar with the search, the navigation drawer of the menu elements,
 * the content frame and its back stack, deep links, and the login entries.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    /**
     * Tag given to menu screens by replaceContentFragment; fragments added through addFragment get
     * no tag.
     */
    private static final String CONTENT_TAG = "fragmentTagContent";

    @Inject
    protected DataManager dataManager;

    @Inject
    protected PurchaseManager purchaseManager;

    @Inject
    protected PrefsManager preferences;

    @Inject
    protected AppConfig appConfig;

    /**
     * One filter shared by every search of this activity: onQueryTextSubmit writes the query into
     * it before handing it to a new SearchFragment.
     */
    protected final FilterState filterState = new FilterState();

    /**
     * The titles to restore when the back stack drops to their key.
     */
    protected final Map<Integer, CharSequence> titleStack = new HashMap<>();

    protected DrawerLayout drawerLayout;
    protected DrawerController drawerController;
    protected SearchView searchView;
    protected View searchContainer;
    protected boolean fragmentPushed;
    protected CharSequence pendingTitle = "";
    protected MenuElement currentElement;
    protected ProgramItemDetails defaultDetails;
    protected LoginListener loginListener;
    protected ActionBar actionBar;
    protected boolean searchOpen;
    protected String searchQuery = "";
    protected EpgFragment.TimeMode timeMode = EpgFragment.TimeMode.NOW;

    /**
     * Kept so the login entries, the header name and the checked entry can change after onCreate.
     */
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout supplies every view id that onCreate looks up, and the content_frame that
        // the fragment methods use.
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.base_container_toolbar);
        setSupportActionBar(toolbar);
        // Non-null here only because setSupportActionBar ran just before; every call below relies
        // on that.
        actionBar = getSupportActionBar();
        // the up arrow the screens without the drawer show
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The search layout sits at the end of the toolbar, wrapping its width and filling its
        // height. It must be set before searchView is looked up inside it further down.
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.toolbar_search, toolbar, false),
                new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                        android.view.Gravity.END));
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // When the toggle shows the up arrow instead of the drawer icon, as updateBackState
        // arranges, a tap on it acts as the back key.
        toggle.setToolbarNavigationClickListener(v -> onBackPressed());
        // Wraps layout and toggle together, so that updateBackState can turn the drawer off
        // through one object.
        drawerController = new DrawerController(drawerLayout, toggle);
        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        // the cinema is a phone screen
        navigationView.getMenu().findItem(R.id.menu_cinema).setVisible(!getResources().getBoolean(R.bool.isTablet));
        searchContainer = findViewById(R.id.base_container_search);
        searchView = actionBar.getCustomView().findViewById(R.id.base_container_sv_search);
        // Paired with the unregister in onDestroy, so a destroyed activity stops receiving bus
        // events.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the activity while it is being
        // torn down.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * The drawer closes first, then the element opens with history. An id for which fromMenuItemId
     * gives null opens nothing. Returning true still lets the navigation view mark the tapped
     * entry as checked.
     */
    private boolean onNavigationItemSelected(MenuItem item) {
        drawerLayout.closeDrawers();
        MenuElement element = MenuElement.fromMenuItemId(item.getItemId());
        if (element != null) {
            openMenuElement(element, null, true);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A search: its results are shown.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Example: submitting "news" stores it in filterState, empties and collapses the search
        // view, and adds a SearchFragment built from that state over the current screen, so back
        // returns to that screen.
        filterState.setQuery(query);
        // Clearing with submit false does not call onQueryTextSubmit again.
        searchView.setQuery("", false);
        searchView.setIconified(true);
        showSearchFragment(SearchFragment.newInstance(filterState));
        // True tells the search view the query is handled, so it starts no searchable intent of
        // its own.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // False leaves text changes to the search view's default handling, such as its
        // suggestions.
        return false;
    }

    /**
     * The results on top of the content.
     */
    protected void showSearchFragment(SearchFragment searchFragment) {
        // Unanimated and on the back stack, so back returns to the screen under the results.
        addFragment(searchFragment, false);
    }

    /**
     * An open search shows the results of the new text.
     */
    protected void updateSearch(String query) {
        // Only a SearchFragment in the content frame is updated; on any other screen the text is
        // dropped.
        if (getCurrentFragment() instanceof SearchFragment) {
            ((SearchFragment) getCurrentFragment()).search(query);
        }
    }

    /**
     * The now and primetime buttons, where the toolbar has them, show no choice.
     */
    protected void clearTimeSelection() {
        // The custom view or either button may be missing, so each id is looked up and only a view
        // that is found is changed.
        View toolbar = actionBar.getCustomView();
        for (int id : new int[]{R.id.actionbar_custom_now, R.id.actionbar_custom_primetime}) {
            if (toolbar != null && toolbar.findViewById(id) != null) {
                toolbar.findViewById(id).setSelected(false);
            }
        }
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The animations of the screens put on the content.
     */
    protected void applyTransitionAnimations(FragmentTransaction transaction) {
        // Only addFragment with animate true calls this, so a subclass can override it to change
        // the animation of pushed screens alone.
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    /**
     * The login, for the item if one is given.
     */
    public void showDetailsDialog(LoginListener details, boolean playDirectly, EpgDetailsDialogFragment.EpgItem epgItem,
                                  EPGPlayerMediaItem mediaItem, TrackingEventBus.PromotionTracking tracking) {
        LoginUtils.startLogin(this);
    }

    /**
     * Carries out an intent's action: a view action opens its deep link, a search (a tapped
     * suggestion) runs as a typed one.
     */
    public void handleAction(String action, Context context, String data) {
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            Uri uri = Uri.parse(data);
            handleDeepLink(uri.getHost(), uri.getPathSegments());
        } else if (Intent.ACTION_SEARCH.equals(action) && data != null) {
            onQueryTextSubmit(data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search started while the activity runs arrives here. Its text is in the
        // SearchManager.QUERY extra, which handleAction takes as data.
        handleAction(intent.getAction(), this, intent.getStringExtra(SearchManager.QUERY));
    }

    /**
     * The menu of the screen shown: by default no element is marked.
     */
    protected void updateMenuForFragment(Fragment fragment) {
        // Passing null leaves currentElement and the checked drawer entry unchanged.
        onMenuElementSelected(null);
    }

    protected void openMediaItem(EPGPlayerMediaItem item, Asset asset, boolean play, PlayerCallback callback) {
        // Only the item's asset id goes on; the asset, the play flag and the callback are passed
        // through to openAsset unchanged.
        openAsset(item.getAssetId(), asset, play, callback);
    }

    /**
     * The search view, the drawer's login entries, and the search's suggestions.
     */
    protected void setupViews() {
        // Giving the searchable info of this activity's component lets the search view offer
        // suggestions and send tapped ones back as search intents.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // With the activity as listener, submitted text goes to onQueryTextSubmit.
        searchView.setOnQueryTextListener(this);
        // Both methods read the login state at the moment they are called, so they must be called
        // again whenever a login or logout happens.
        updateLoginViews();
        refreshLoginState();
    }

    protected void initAnalytics() {
        // The page name is fixed, so every activity that calls this reports page_home.
        AnalyticsTracker.getInstance().trackPage("page_home");
    }

    /**
     * The drawer's header names the logged-in user.
     */
    protected void refreshLoginState() {
        // Needs a header view at index 0 that holds drawer_tv_user. Without user data, the header
        // shows the not-logged-in text.
        TextView user = navigationView.getHeaderView(0).findViewById(R.id.drawer_tv_user);
        user.setText(UserDataManager.getUserData() != null ? UserDataManager.getUserData().getName()
                : getString(R.string.drawer_not_logged_in));
    }

    /**
     * The drawer offers login or logout, and the account only while logged in.
     */
    protected void updateLoginViews() {
        // Logged in here means ConnectionUtils has a session. With a session, the entry reads
        // logout and my account shows; without one, it reads login and my account is hidden.
        boolean loggedIn = ConnectionUtils.getSession() != null;
        navigationView.getMenu().findItem(R.id.menu_loginout).setTitle(loggedIn ? R.string.menu_logout : R.string.menu_login);
        navigationView.getMenu().findItem(R.id.menu_myaccount).setVisible(loggedIn);
    }

    protected void logout() {
        // Only the user data is cleared here. The drawer is not updated, so callers refresh it
        // with updateLoginViews and refreshLoginState.
        UserDataManager.logout();
    }

    public void selectMenuItem(int menuItemId) {
        // Checking an entry does not fire onNavigationItemSelected, so no screen opens.
        navigationView.setCheckedItem(menuItemId);
    }

    public void openMenuElement(MenuElement element, Bundle bundle, boolean addToHistory) {
        // Forwards to navigateTo with the bundle and the history flag unchanged.
        navigateTo(element, bundle, addToHistory);
    }

    /**
     * Opens the screens no subclass builds: channels and highlights, and on the phone media library
     * and EPG (the tablet builds its own), open the overview with their section.
     */
    public void navigateTo(MenuElement element, Bundle bundle, boolean addToHistory) {
        // The && binds tighter than ||, so the tablet check guards only LIBRARY and EPG. Example:
        // on a tablet, CHANNEL and HIGHLIGHTS open an OverviewFragment while LIBRARY and EPG open
        // nothing here; on a phone, all four open one. Every other element opens nothing here.
        if (element == MenuElement.CHANNEL || element == MenuElement.HIGHLIGHTS
                || (element == MenuElement.LIBRARY || element == MenuElement.EPG) && !getResources().getBoolean(R.bool.isTablet)) {
            replaceContentFragment(OverviewFragment.newInstance(element, bundle));
        }
    }

    /**
     * The element now shown: its drawer entry is checked.
     */
    public void onMenuElementSelected(MenuElement element) {
        // Null keeps the previous element. An element whose menu item id is 0 is remembered, but
        // no drawer entry is checked for it.
        if (element != null) {
            currentElement = element;
            if (element.getMenuItemId() != 0) {
                selectMenuItem(element.getMenuItemId());
            }
        }
    }

    public Fragment getCurrentFragment() {
        // Whatever fragment sits in content_frame: either the menu screen or the topmost one added
        // by addFragment.
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * A screen of the menu: it replaces the content and the back stack; null opens nothing.
     */
    protected void replaceContentFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // A null name with the INCLUSIVE flag pops every entry, so no earlier results or details
        // remain beneath the new menu screen.
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commitNow runs the replace at once, so updateMenuForFragment and getCurrentFragment
        // already see the new screen. This replace is not put on the back stack.
        manager.beginTransaction().replace(R.id.content_frame, fragment, CONTENT_TAG).commitNow();
        updateMenuForFragment(fragment);
    }

    /**
     * A screen on top of the content, which back takes off again.
     */
    protected void addFragment(Fragment fragment, boolean animate) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animate) {
            applyTransitionAnimations(transaction);
        }
        // commit is asynchronous; executePendingTransactions makes the new screen current before
        // this method returns, so getCurrentFragment and updateSearch see it.
        transaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Back inside the content first: a screen the content opened in itself is closed.
     */
    protected BackStackState getBackStackState() {
        Fragment content = getCurrentFragment();
        // Pops a single entry from the content screen's child fragment manager and leaves the
        // activity's back stack alone. A null or detached content screen gives NOT_POPPED without
        // touching anything.
        return content != null && content.isAdded() && content.getChildFragmentManager().popBackStackImmediate()
                ? BackStackState.POPPED : BackStackState.NOT_POPPED;
    }

    protected BackStackState popBackStack(String name, int flags) {
        // With a name, everything above that entry is popped, and with POP_BACK_STACK_INCLUSIVE
        // the entry itself too. A null name with flags 0 pops just the top entry.
        return getSupportFragmentManager().popBackStackImmediate(name, flags) ? BackStackState.POPPED
                : BackStackState.NOT_POPPED;
    }

    /**
     * Screens on the back stack show the back arrow instead of the drawer.
     */
    protected void updateBackState() {
        // This only disables the drawer. With an empty stack nothing changes here, so turning the
        // drawer back on is up to the caller.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            drawerController.setEnabled(false);
        }
    }

    /**
     * An open search view takes the back press: it closes.
     */
    protected boolean isBackConsumed() {
        // True tells the caller to skip its own back handling. A collapsed or missing search view
        // leaves the press to the caller.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    /**
     * Whether the activity was started with a deep link, which then opened its screen.
     */
    protected boolean hasInitialFragment() {
        Uri uri = getIntent().getData();
        // No data, or a link with any scheme other than deeplink_scheme, returns false without
        // handling anything.
        if (uri == null || !getString(R.string.deeplink_scheme).equals(uri.getScheme())) {
            return false;
        }
        handleAction(Intent.ACTION_VIEW, this, uri.toString());
        // True means some fragment now sits in the content frame, which need not be one that the
        // link opened.
        return getCurrentFragment() != null;
    }

    /**
     * Opens what the deep link names; true when the link names nothing known.
     */
    protected boolean handleDeepLink(String key, List<String> params) {
        return true;
    }

    public void showDetails(ShowDetailsEvent event) {
        // The event's first flag becomes the play argument, and no player callback is passed.
        openMediaItem(event.getMediaItem(), event.getAsset(), event.getBoolFirst(), null);
    }

    /**
     * The details of the asset, on top of the content.
     */
    protected void openAsset(String assetId, Asset asset, boolean play, PlayerCallback callback) {
        // Unanimated and on the back stack, like the search results, so back returns to the screen
        // under the details.
        addFragment(DetailsFragment.newInstance(assetId, asset), false);
    }
}
