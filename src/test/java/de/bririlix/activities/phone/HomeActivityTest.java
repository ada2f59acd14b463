/*
 * Exercises the phone home activity under Robolectric: drawer items, the login state, deep links,
 * the EPG time modes, saving my channels, broadcast and film details with gallery and trailer,
 * search, and the back button. setUp first waits for the channel list to load from the Backend
 * rule's server, because channel deep links, the my-channels list and the EPG all read from it.
 * Each test opens home through home(), which can set a deep link as intent data, and works the
 * drawer through drawer(). Both helpers idle the main looper so that posted fragment transactions
 * have run before anything is asserted. section() reaches into the overview's child fragment
 * manager, since the start, library, tips and EPG screens sit inside the overview rather than at
 * the top. tearDown clears the static session and user data so that a login cannot carry into
 * later tests.
 */
package de.bririlix.activities.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.activities.GalleryActivity;
import de.bririlix.activities.VideoPlayerActivity;
import de.bririlix.bus.BusProvider;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.remote.request.ChannelListRequest;
import de.bririlix.data.DataManager;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.fragments.DetailsFragment;
import de.bririlix.fragments.FavoritesFragment;
import de.bririlix.fragments.HighlightsFragment;
import de.bririlix.fragments.MediaLibraryFragment;
import de.bririlix.fragments.OverviewFragment;
import de.bririlix.fragments.SearchFragment;
import de.bririlix.fragments.StartFragment;
import de.bririlix.fragments.dialogs.LegalDialogFragment;
import de.bririlix.fragments.dialogs.LoginDialogFragment;
import de.bririlix.fragments.dialogs.MyAccountDialogFragment;
import de.bririlix.fragments.epg.VerticalEpgFragment;
import de.bririlix.fragments.listings.ChannelFragment;
import de.bririlix.fragments.listings.CinemaFragment;
import de.bririlix.fragments.listings.MyChannelsFragment;
import de.bririlix.fragments.premium.PremiumFragment;
import de.bririlix.lib.data.clientservice.DOCSUser;
import de.bririlix.lib.user.UserData;
import de.bririlix.lib.user.UserDataManager;
import de.bririlix.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The phone's home as the splash opens it, with the channel list loaded from the back end. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public Backend backend = new Backend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Blocks on the channel list request so the list is loaded before any activity is built;
        // without it, lookups such as the channel deep link would find nothing.
        Backend.await(DataManager.getInstance(app).getChannelListObservable(new ChannelListRequest(App.getAppComponent().retrofit())));
    }

    @After
    public void tearDown() {
        // Both setters hold static state shared across tests, so they are reset after every test
        // and not only after the login test.
        ConnectionUtils.setSession(null);
        UserDataManager.setUserData(null);
    }

    /**
     * A null deep link opens the plain home; otherwise the URI is set as intent data, the way a
     * link would deliver it.
     */
    private HomeActivity home(String deepLink) {
        Intent intent = new Intent(app, HomeActivity.class);
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        // setup() runs create through resume, and idling the main looper afterwards lets the
        // fragment transactions posted during startup finish.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void drawer(HomeActivity home, int item) {
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        menu.performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment section(HomeActivity home) {
        // Returns the screen nested in the overview's content container, which differs from
        // getCurrentFragment, the top-level fragment; it fails if the top fragment is not hosting
        // that container.
        return home.getCurrentFragment().getChildFragmentManager().findFragmentById(R.id.fragment_overview_fl_content);
    }

    @Test
    public void menuElementsOpenTheirScreensWithTheirTitles() {
        HomeActivity home = home(null);
        assertTrue(home.getCurrentFragment() instanceof OverviewFragment);
        assertTrue(section(home) instanceof StartFragment);
        // The overview shows an empty title.
        assertEquals("", home.getTitle().toString());

        // These are parallel arrays: each drawer item must open the screen class and title at the
        // same index. Both legal items open LegalDialogFragment and differ only by title, while
        // favorites and the closing overview both expect an empty title.
        int[] items = {R.id.menu_cinema, R.id.menu_favorites, R.id.menu_premium, R.id.menu_mychannels,
                R.id.menu_settings, R.id.menu_imprint, R.id.menu_privacy, R.id.menu_overview};
        Class<?>[] screens = {CinemaFragment.class, FavoritesFragment.class, PremiumFragment.class,
                MyChannelsFragment.class, SettingsFragment.class, LegalDialogFragment.class, LegalDialogFragment.class,
                OverviewFragment.class};
        String[] titles = {"Kino", "", "Premium", "Meine Sender", "Einstellungen", "Impressum", "Datenschutz", ""};
        for (int i = 0; i < items.length; i++) {
            drawer(home, items[i]);
            assertTrue(screens[i].isInstance(home.getCurrentFragment()));
            assertEquals(titles[i], home.getTitle().toString());
        }

        // Privacy loads its page from the server's legal/privacy path.
        drawer(home, R.id.menu_privacy);
        WebView page = home.findViewById(R.id.fragment_legal_wv);
        assertEquals(backend.server.getBaseUrl() + "legal/privacy", shadowOf(page).getLastLoadedUrl());
        drawer(home, R.id.menu_premium);
        // With premium never set, the premium screen reports it as inactive.
        assertEquals("Premium ist nicht aktiv.",
                ((TextView) home.findViewById(R.id.fragment_premium_tv_status)).getText().toString());
    }

    @Test
    public void loginAndAccountFollowTheLoginState() {
        HomeActivity home = home(null);
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();
        // While logged out, the item is labelled for logging in and the account item is hidden.
        // Tapping it shows the login dialog, which is dismissed so that the check after logout is
        // about a newly shown dialog.
        assertEquals("Anmelden", menu.findItem(R.id.menu_loginout).getTitle().toString());
        assertFalse(menu.findItem(R.id.menu_myaccount).isVisible());
        drawer(home, R.id.menu_loginout);
        assertNotNull(loginDialog(home));
        loginDialog(home).dismiss();

        // A login is simulated by setting the static session and user and posting LoginStateEvent
        // on the bus. The activity answers by relabelling the item and showing the account entry,
        // with no drawer action in between.
        ConnectionUtils.setSession(new UserSession("token", false));
        UserDataManager.setUserData(new UserData(new DOCSUser(1, "Anna Muster", (byte) 1, "anna@example.org",
                null, null, false, true)));
        BusProvider.getInstance().post(new LoginStateEvent());
        assertEquals("Abmelden", menu.findItem(R.id.menu_loginout).getTitle().toString());
        assertTrue(menu.findItem(R.id.menu_myaccount).isVisible());
        drawer(home, R.id.menu_myaccount);
        assertTrue(home.getCurrentFragment() instanceof MyAccountDialogFragment);
        assertEquals("Mein Konto", home.getTitle().toString());

        // The same item now logs out: it clears the session, relabels itself for logging in, and
        // shows the login dialog again.
        drawer(home, R.id.menu_loginout);
        assertNull(ConnectionUtils.getSession());
        assertEquals("Anmelden", menu.findItem(R.id.menu_loginout).getTitle().toString());
        assertNotNull(loginDialog(home));
    }

    /**
     * Returns the first login dialog among the activity's top-level fragments, or null when none
     * is shown.
     */
    private static LoginDialogFragment loginDialog(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LoginDialogFragment) {
                return (LoginDialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        // Each deep link builds a fresh home, and an unknown host falls back to the start screen.
        assertTrue(section(home("tvguide://start")) instanceof StartFragment);
        assertTrue(section(home("tvguide://medialib")) instanceof MediaLibraryFragment);
        assertTrue(section(home("tvguide://tip")) instanceof HighlightsFragment);
        assertTrue(section(home("tvguide://unknown")) instanceof StartFragment);

        // A channel link opens that channel's screen, titled with its name, and back lands on the
        // my-channels section. A channel id that is not in the loaded list goes straight to that
        // section.
        HomeActivity channel = home("tvguide://channel/zdf");
        assertTrue(channel.getCurrentFragment() instanceof ChannelFragment);
        assertEquals("ZDF", channel.getTitle().toString());
        channel.onBackPressed();
        assertTrue(section(channel) instanceof MyChannelsFragment);
        assertTrue(section(home("tvguide://channel/nosuch")) instanceof MyChannelsFragment);

        // The cinema preview link opens the cinema list, whose rows come from the server.
        HomeActivity cinema = home("tvguide://cinema/preview");
        assertTrue(cinema.getCurrentFragment() instanceof CinemaFragment);
        assertTrue(Backend.rows(cinema.getCurrentFragment()).contains("Eiszeit"));
    }

    @Test
    public void epgDeepLinksSetTheTimeOfTheirMode() {
        // PRIMETIME with a date stores that day at 20:15 as a millisecond value under the epg
        // argument. On the phone it still opens the vertical grid, although the path names
        // horizontal.
        HomeActivity primetime = home("tvguide://epg/horizontal/PRIMETIME/2026-12-24");
        assertTrue(section(primetime) instanceof VerticalEpgFragment);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(primetime.getCurrentFragment().requireArguments().getLong("epg"));
        assertEquals(24, time.get(Calendar.DAY_OF_MONTH));
        assertEquals(20, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, time.get(Calendar.MINUTE));

        // NIGHT without a date uses today at 22:00.
        time.setTimeInMillis(home("tvguide://epg/horizontal/NIGHT").getCurrentFragment().requireArguments().getLong("epg"));
        assertEquals(22, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), time.get(Calendar.DAY_OF_MONTH));

        // NOW, and a bare epg link, store no time, so the grid falls back to its own default. SOON
        // with a date does store one.
        assertFalse(home("tvguide://epg/horizontal/NOW").getCurrentFragment().requireArguments().containsKey("epg"));
        assertTrue(home("tvguide://epg/horizontal/SOON/2026-12-24").getCurrentFragment().requireArguments().containsKey("epg"));
        assertFalse(home("tvguide://epg").getCurrentFragment().requireArguments().containsKey("epg"));
    }

    @Test
    public void myChannelsSavedAreTheEpgsChannels() {
        HomeActivity home = home(null);
        drawer(home, R.id.menu_mychannels);
        ListView list = home.findViewById(R.id.fragment_mychannels_lv);
        // Only rows whose checked state differs from the wanted one are clicked, so exactly the
        // two wanted channels end up selected whatever state was saved before.
        for (int i = 0; i < list.getCount(); i++) {
            String name = (String) list.getItemAtPosition(i);
            if (list.isItemChecked(i) != (name.equals("Arte") || name.equals("BR"))) {
                list.performItemClick(list, i, i);
            }
        }
        home.findViewById(R.id.fragment_mychannels_tv_save).performClick();
        // Saving finishes asynchronously, and the saved-message toast marks when it is done.
        Backend.waitFor(() -> app.getString(R.string.mychannels_saved).equals(ShadowToast.getTextOfLatestToast()));

        // Opening the EPG directly shows only the saved channels, with the first of them at the
        // top and no channel outside the selection.
        home.openMenuElement(de.bririlix.enums.MenuElement.EPG, null, true);
        List<String> epg = Backend.rows(section(home));
        assertEquals("Arte", epg.get(0));
        assertTrue(epg.contains("BR"));
        assertFalse(epg.contains("ARD"));
    }

    @Test
    public void aBroadcastsDetailsOpenTheGalleryAndThePlayer() {
        HomeActivity home = home("tvguide://tip");
        List<String> tips = Backend.rows(section(home));
        ListView list = section(home).requireView().findViewById(R.id.fragment_list_lv);
        // indexOf gives -1 if the server's tips lack this title, and the click would then miss;
        // the tips list is clicked by row index with no header offset.
        int blockbuster = tips.indexOf("Blockbuster");
        list.performItemClick(list, blockbuster, blockbuster);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getCurrentFragment() instanceof DetailsFragment);
        TextView trailer = home.findViewById(R.id.fragment_details_tv_trailer);
        // The trailer link only becomes visible once the details have loaded, so the test waits
        // for it before checking the title.
        Backend.waitFor(() -> trailer.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Blockbuster", home.getTitle().toString());

        // The images link starts the gallery with the broadcast's two images in a parcelable
        // extra.
        home.findViewById(R.id.fragment_details_tv_images).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, ((de.bririlix.mvp.model.AssetImageParcelable) gallery.getParcelableExtra("de.bririlix.EXTRA_IMAGES"))
                .getImages().size());
        // The trailer link starts the player with an asset whose trailer URL is the server's media
        // path plus the asset id and .wav.
        trailer.performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        de.bririlix.mvp.model.Asset asset = (de.bririlix.mvp.model.Asset) player.getSerializableExtra("de.bririlix.EXTRA_ASSET");
        assertEquals(backend.server.getBaseUrl() + "media/" + asset.getAssetId() + ".wav",
                de.bririlix.mvp.model.Asset.getTrailerUrl(asset));

        // Back from details returns to the overview and its empty title.
        home.onBackPressed();
        assertTrue(home.getCurrentFragment() instanceof OverviewFragment);
        assertEquals("", home.getTitle().toString());
    }

    @Test
    public void aFilmsDetailsShowAndItsTrailerPlaysAsCinema() {
        HomeActivity home = home("tvguide://cinema/preview");
        ListView list = home.getCurrentFragment().requireView().findViewById(R.id.fragment_list_lv);
        // The cinema list has header views, so the index from the rows helper is shifted by their
        // count to get the list position to click.
        int film = Backend.rows(home.getCurrentFragment()).indexOf("Der letzte Zeuge") + list.getHeaderViewsCount();
        list.performItemClick(list, film, film);
        shadowOf(Looper.getMainLooper()).idle();
        TextView trailer = home.findViewById(R.id.fragment_details_tv_trailer);
        Backend.waitFor(() -> trailer.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Der letzte Zeuge", home.getTitle().toString());
        // The info line expects the film's start fourteen days from today, formatted as two-digit
        // day, month and four-digit year between the cinema label and the genre.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 14);
        assertEquals(String.format("Kino, %1$td.%1$tm.%1$tY, Krimi", start),
                ((TextView) home.findViewById(R.id.fragment_details_tv_info)).getText().toString());
        trailer.performClick();
        // Trailers opened from cinema details carry the cinema flag, which makes the player use
        // the cinema pre-roll section.
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("de.bririlix.EXTRA_IS_CINEMA", false));
    }

    @Test
    public void aTappedSuggestionSearches() {
        org.robolectric.android.controller.ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class).setup();
        // The search intent arrives as a new intent to the running activity, as a tapped
        // suggestion would deliver it, and must open the results screen.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, "Tatort"));
        assertTrue(controller.get().getCurrentFragment() instanceof SearchFragment);
        assertTrue(Backend.rows(controller.get().getCurrentFragment()).contains("Tatort"));
    }

    @Test
    public void searchAndBackRestoreTheTitle() {
        HomeActivity home = home(null);
        drawer(home, R.id.menu_cinema);
        // A search started from a drawer screen opens over it with a title built from the query.
        // Back pops to that screen and restores its title.
        home.onQueryTextSubmit("Tatort");
        assertTrue(home.getCurrentFragment() instanceof SearchFragment);
        assertEquals("Suche: Tatort", home.getTitle().toString());
        assertTrue(Backend.rows(home.getCurrentFragment()).contains("Tatort"));

        home.onBackPressed();
        assertTrue(home.getCurrentFragment() instanceof CinemaFragment);
        assertEquals("Kino", home.getTitle().toString());
    }

    @Test
    public void backClosesTheDrawerThenGoesToTheOverviewThenLeaves() {
        HomeActivity home = home(null);
        // Back from any drawer screen first returns to the overview, and only back on the overview
        // finishes the activity.
        drawer(home, R.id.menu_settings);
        home.onBackPressed();
        assertTrue(home.getCurrentFragment() instanceof OverviewFragment);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // With the drawer open, back only closes the drawer and the activity keeps running.
        HomeActivity withDrawer = home(null);
        ((DrawerLayout) withDrawer.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        withDrawer.onBackPressed();
        assertFalse(withDrawer.isFinishing());
    }
}
