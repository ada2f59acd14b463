/*
 * Exercises the tablet home in a large landscape configuration: the EPG grid controls in the
 * custom action bar, categories, favorite sorting, search with remembered suggestions, drawer
 * items and dialogs, deep links, and back handling. setUp clears the log and waits for the channel
 * list, so that grids and channel lookups have data and log checks see only this test's lines.
 * tablet() opens the activity with an optional deep link, and click() presses an action bar view.
 * Both helpers idle the main looper so that posted transactions have run. content() unwraps the
 * overview, which on the tablet hosts the grid or start screen, and returns any other top fragment
 * unchanged. Many checks read event and tracking lines through Backend.logged, so the expected
 * text must match what the activity writes exactly.
 */
package de.bririlix.activities.tablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import de.bririlix.App;
import de.bririlix.Backend;
import de.bririlix.R;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.connection.ConnectionUtils;
import de.bririlix.core.list.ListItem;
import de.bririlix.core.remote.request.ChannelListRequest;
import de.bririlix.data.DataManager;
import de.bririlix.fragments.FavoritesFragment;
import de.bririlix.fragments.HighlightsFragment;
import de.bririlix.fragments.MediaLibraryFragment;
import de.bririlix.fragments.OverviewFragment;
import de.bririlix.fragments.SearchFragment;
import de.bririlix.fragments.StartFragment;
import de.bririlix.fragments.dialogs.LegalDialogFragment;
import de.bririlix.fragments.dialogs.MyAccountDialogFragment;
import de.bririlix.fragments.dialogs.PlayerDetailsDialogFragment;
import de.bririlix.fragments.epg.EpgFragment;
import de.bririlix.fragments.epg.HorizontalEpgFragment;
import de.bririlix.fragments.epg.LiveEpgFragment;
import de.bririlix.fragments.epg.MyChannelsDialogFragment;
import de.bririlix.fragments.epg.VerticalEpgFragment;
import de.bririlix.fragments.premium.PremiumFragment;
import de.bririlix.store.EventStore;
import de.bririlix.store.model.favorite.FavoriteEntity;
import de.bririlix.lib.data.DOBroadcastEntity;
import de.bririlix.lib.enums.EFavoriteType;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The tablet's home as the splash opens it, in landscape on a large screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class HomeActivityTabletTest {

    @Rule
    public Backend backend = new Backend();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.clear();
        // Blocks on the channel list request so every grid built later can list channels.
        Backend.await(DataManager.getInstance(app).getChannelListObservable(new ChannelListRequest(App.getAppComponent().retrofit())));
    }

    @After
    public void tearDown() {
        // Only the session is reset, because it is the only static login state these tests set.
        ConnectionUtils.setSession(null);
    }

    private HomeActivityTablet tablet(String deepLink) {
        Intent intent = new Intent(app, HomeActivityTablet.class);
        if (deepLink != null) {
            intent.setData(Uri.parse(deepLink));
        }
        HomeActivityTablet tablet = Robolectric.buildActivity(HomeActivityTablet.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tablet;
    }

    private static void click(HomeActivityTablet tablet, int id) {
        tablet.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the overview's content fragment when the overview is on top, and otherwise the top
     * fragment itself, so the same check works for screens shown in either place.
     */
    private static Fragment content(HomeActivityTablet tablet) {
        Fragment top = tablet.getCurrentFragment();
        return top instanceof OverviewFragment ? ((OverviewFragment) top).getContentFragment() : top;
    }

    @Test
    public void nowAndPrimetimeMoveTheGrid() {
        HomeActivityTablet tablet = tablet(null);
        // Primetime switches to the horizontal grid, marks its button selected, and logs both the
        // change event and the tracking line naming the PRIMETIME mode.
        click(tablet, R.id.actionbar_custom_primetime);
        EpgFragment grid = (EpgFragment) tablet.getCurrentFragment();
        assertTrue(grid instanceof HorizontalEpgFragment);
        assertTrue(tablet.findViewById(R.id.actionbar_custom_primetime).isSelected());
        assertTrue(Backend.logged("event epg/change_date_2015: page_US-Grid"));
        assertTrue(Backend.logged("track TIME_SELECTION_CHANGED in TV_OVERVIEW: time=PRIMETIME"));
        assertEquals("ARD", Backend.rows(grid).get(0));
        ListView list = grid.requireView().findViewById(R.id.fragment_list_lv);
        // The adapter builds the first row directly, so its cells can be read without the list
        // having been laid out.
        LinearLayout firstRow = list.getAdapter().getView(0, null, list).findViewById(R.id.epg_horizontal_row_ll_cells);
        // The expected title of the first cell depends on whether the grid's selected date is a
        // Sunday.
        assertEquals(grid.getSelectedDate().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? "Tatort" : "Der Spielfilm am Abend",
                ((android.widget.TextView) firstRow.getChildAt(0)
                .findViewById(R.id.list_horizontal_grid_item_teaser_tv_title)).getText().toString());

        // Now selects its own button and deselects primetime, so the two act as a single choice.
        click(tablet, R.id.actionbar_custom_now);
        assertTrue(tablet.findViewById(R.id.actionbar_custom_now).isSelected());
        assertFalse(tablet.findViewById(R.id.actionbar_custom_primetime).isSelected());
        assertTrue(Backend.logged("event epg/change_date_now: page_programm_time"));
    }

    @Test
    public void anotherDayReloadsTheGridAtFive() {
        HomeActivityTablet tablet = tablet(null);
        // The grid is switched to vertical and the calendar opened. The day view is made by hand,
        // because onClick takes the chosen date from the tag of the clicked view.
        click(tablet, R.id.actionbar_custom_iv_grid_vertical);
        click(tablet, R.id.actionbar_custom_tv_calendar);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        View day = new View(tablet);
        day.setTag(tomorrow.getTime());
        tablet.onClick(day);
        EpgFragment grid = (EpgFragment) content(tablet);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), grid.getSelectedDate().get(Calendar.DAY_OF_YEAR));
        // A chosen day is tracked with no time mode, and its time is logged as 05:00 on that date,
        // the start of a TV day.
        assertTrue(Backend.logged("track TIME_SELECTION_CHANGED in TV_OVERVIEW: time=null date=" + new java.text.SimpleDateFormat(
                "yyyy-MM-dd", java.util.Locale.US).format(tomorrow.getTime()) + " 05:00"));
        // The reload for the new day must still list the channels.
        assertTrue(Backend.rows(grid).contains("ARD"));
    }

    @Test
    public void gridButtonsOpenTheirGrids() {
        HomeActivityTablet tablet = tablet(null);
        click(tablet, R.id.actionbar_custom_iv_grid_vertical);
        assertTrue(tablet.getCurrentFragment() instanceof VerticalEpgFragment);
        // Choosing the vertical grid saves it in the preferences as the grid type.
        assertEquals("vertical", App.getAppComponent().prefsManager().getGridType());
        click(tablet, R.id.actionbar_custom_iv_grid_live);
        assertTrue(tablet.getCurrentFragment() instanceof LiveEpgFragment);
        assertTrue(Backend.logged("track GRID_SELECTION_CHANGED in TV_OVERVIEW: time=null date=null grid=LIVE"));
        click(tablet, R.id.actionbar_custom_iv_grid_horizontal);
        assertTrue(tablet.getCurrentFragment() instanceof HorizontalEpgFragment);
    }

    @Test
    public void categoriesChangeTheGridsChannels() {
        HomeActivityTablet tablet = tablet(null);
        click(tablet, R.id.actionbar_custom_iv_grid_vertical);
        Spinner categories = tablet.findViewById(R.id.actionbar_custom_sp_category);
        // Index 0 is the my-channels entry, and index 2 is the category chosen below.
        assertEquals("Meine Sender", categories.getItemAtPosition(0));
        assertEquals("Kultur", categories.getItemAtPosition(2));
        // Selecting a category stores its index and reloads the grid. The wait covers the reload,
        // after which that category's first channel leads and channels outside it are gone.
        categories.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, App.getAppComponent().prefsManager().getSelectedCategoryIndex());
        Backend.waitFor(() -> !Backend.rows(content(tablet)).contains("ARD"));
        List<String> culture = Backend.rows(content(tablet));
        assertEquals("3sat", culture.get(0));
        assertFalse(culture.contains("ARD"));

        // An index beyond the categories is put back to 0 when the selection is restored.
        App.getAppComponent().prefsManager().setSelectedCategoryIndex(9);
        tablet.restoreCategorySelection();
        assertEquals(0, App.getAppComponent().prefsManager().getSelectedCategoryIndex());

        // The edit control inside the my-channels spinner item opens the my-channels dialog, found
        // among the activity's fragments.
        categories.getAdapter().getView(0, null, categories).findViewById(R.id.epg_category_spinner_item_tv_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown = false;
        for (Fragment fragment : tablet.getSupportFragmentManager().getFragments()) {
            shown |= fragment instanceof MyChannelsDialogFragment;
        }
        assertTrue(shown);
    }

    @Test
    public void sortButtonsSortFavorites() {
        // Both favorites are on the same channel. One starts earlier, at 1000, and the other,
        // starting at 3000, has the title that sorts first, so time order and title order put
        // different rows on top.
        EventStore.saveFavorite(((App) app).getBroadcastDao(), new FavoriteEntity("a", "ard", "Zapp", "ARD", 1000, 2000,
                EFavoriteType.FAVORITE_NO_REMINDER));
        EventStore.saveFavorite(((App) app).getBroadcastDao(), new FavoriteEntity("b", "ard", "Anne Will", "ARD", 3000,
                4000, EFavoriteType.FAVORITE_NO_REMINDER));
        HomeActivityTablet tablet = tablet(null);
        ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_favorites, 0);
        Fragment favorites = tablet.getCurrentFragment();
        assertTrue(favorites instanceof FavoritesFragment);
        assertTrue(Backend.rows(favorites).get(0).startsWith("Zapp"));
        // The abc button sorts by title and marks itself selected; chr goes back to time order.
        click(tablet, R.id.actionbar_custom_sort_abc);
        assertTrue(Backend.rows(favorites).get(0).startsWith("Anne Will"));
        assertTrue(tablet.findViewById(R.id.actionbar_custom_sort_abc).isSelected());
        click(tablet, R.id.actionbar_custom_sort_chr);
        assertTrue(Backend.rows(favorites).get(0).startsWith("Zapp"));
    }

    @Test
    public void searchOpensUpdatesAndIsRemembered() {
        ActivityController<HomeActivityTablet> controller = Robolectric.buildActivity(HomeActivityTablet.class).setup();
        HomeActivityTablet tablet = controller.get();
        SearchView search = tablet.findViewById(R.id.main_menu_search);
        // The search view is expanded first so the test can check later that submitting a query
        // collapses it again.
        search.setIconified(false);
        tablet.onQueryTextSubmit("Tatort");
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment results = (SearchFragment) tablet.getCurrentFragment();
        assertTrue(Backend.rows(results).contains("Tatort"));
        // A second query reuses the open results fragment instead of stacking another, and its
        // rows are replaced once they load.
        tablet.onQueryTextSubmit("Kochshow");
        assertEquals(results, tablet.getCurrentFragment());
        Backend.waitFor(() -> Backend.rows(results).contains("Kochshow"));
        assertFalse(Backend.rows(results).contains("Tatort"));
        assertTrue(search.isIconified());

        // Submitted queries are saved as suggestions asynchronously, so the test waits until the
        // provider returns any at all.
        Backend.waitFor(() -> false == suggestions().isEmpty());
        assertTrue(suggestions().contains("Tatort"));
        tablet.onBackPressed();
        assertTrue(tablet.getCurrentFragment() instanceof OverviewFragment);

        // A search intent delivered to the running activity opens results again after back has
        // returned to the overview.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Tatort"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tablet.getCurrentFragment() instanceof SearchFragment);
        assertTrue(Backend.rows(tablet.getCurrentFragment()).contains("Tatort"));
    }

    /**
     * Reads the query column of every row the suggestion provider returns. A null cursor gives an
     * empty list, and try-with-resources closes the cursor.
     */
    private List<String> suggestions() {
        List<String> queries = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://de.bririlix.sql.SearchSuggestionProvider/suggestions"), null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                queries.add(cursor.getString(cursor.getColumnIndexOrThrow("query")));
            }
        }
        return queries;
    }

    @Test
    public void menuElementsOpenTheirScreensOrDialogs() {
        HomeActivityTablet tablet = tablet(null);
        // The cinema item is hidden on the tablet.
        assertFalse(((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_cinema).isVisible());
        // These items replace the top fragment, while the three items below show dialogs that are
        // looked for among the activity's fragments after idling. Logged out, the login item shows
        // PlayerDetailsDialogFragment here.
        int[] items = {R.id.menu_premium, R.id.menu_settings, R.id.menu_favorites, R.id.menu_overview};
        Class<?>[] screens = {PremiumFragment.class, SettingsFragment.class, FavoritesFragment.class, OverviewFragment.class};
        for (int i = 0; i < items.length; i++) {
            ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(items[i], 0);
            assertTrue(screens[i].isInstance(tablet.getCurrentFragment()));
        }
        int[] dialogs = {R.id.menu_mychannels, R.id.menu_imprint, R.id.menu_loginout};
        Class<?>[] shown = {MyChannelsDialogFragment.class, LegalDialogFragment.class, PlayerDetailsDialogFragment.class};
        for (int i = 0; i < dialogs.length; i++) {
            ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(dialogs[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            boolean found = false;
            for (Fragment fragment : tablet.getSupportFragmentManager().getFragments()) {
                found |= shown[i].isInstance(fragment);
            }
            // The dialog's class name is the failure message, so a failure names the dialog that
            // did not appear.
            assertTrue(shown[i].getSimpleName(), found);
        }

        // With a session set, the account item opens the account dialog, and the login item then
        // logs out and clears the session.
        ConnectionUtils.setSession(new UserSession("token", false));
        ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_myaccount, 0);
        shadowOf(Looper.getMainLooper()).idle();
        boolean account = false;
        for (Fragment fragment : tablet.getSupportFragmentManager().getFragments()) {
            account |= fragment instanceof MyAccountDialogFragment;
        }
        assertTrue(account);
        ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_loginout, 0);
        assertNull(ConnectionUtils.getSession());
    }

    @Test
    public void deepLinksOpenTheirScreens() {
        assertTrue(content(tablet("tvguide://start")) instanceof StartFragment);
        // The media library replaces the overview on the tablet, so it is read from the top
        // fragment instead of through content().
        assertTrue(tablet("tvguide://medialib").getCurrentFragment() instanceof MediaLibraryFragment);
        assertTrue(content(tablet("tvguide://tip")) instanceof HighlightsFragment);

        // NIGHT with a date opens the horizontal grid on that day, filled with channels.
        EpgFragment night = (EpgFragment) content(tablet("tvguide://epg/horizontal/NIGHT/2026-12-24"));
        assertTrue(night instanceof HorizontalEpgFragment);
        assertEquals(24, night.getSelectedDate().get(Calendar.DAY_OF_MONTH));
        assertTrue(Backend.rows(night).contains("ARD"));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A live link with NOW and tomorrow's date opens the live grid on tomorrow.
        EpgFragment live = (EpgFragment) content(tablet("tvguide://epg/live/NOW/"
                + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(tomorrow.getTime())));
        assertTrue(live instanceof LiveEpgFragment);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), live.getSelectedDate().get(Calendar.DAY_OF_YEAR));
        // An unknown grid name and an unparseable date fall back to the live grid on the current
        // TV day. A TV day starts at 05:00, so subtracting five hours gives its date; for example,
        // at 03:00 it is still the previous day.
        EpgFragment stored = (EpgFragment) content(tablet("tvguide://epg/ard/NOW/bad-date"));
        assertTrue(stored instanceof LiveEpgFragment);
        Calendar tvDay = Calendar.getInstance();
        tvDay.add(Calendar.HOUR_OF_DAY, -5);
        assertEquals(tvDay.get(Calendar.DAY_OF_YEAR), stored.getSelectedDate().get(Calendar.DAY_OF_YEAR));

        // NOW on another day is the current time of day on that TV day; "Jetzt" goes back to now.
        HomeActivityTablet tablet = null;
        // The loop tries tomorrow in the horizontal grid and three days ahead in the vertical one,
        // keeping the last activity for the Now check after the loop.
        for (int days : new int[] {1, 3}) {
            Calendar at = Calendar.getInstance();
            at.add(Calendar.DAY_OF_MONTH, days);
            tablet = tablet("tvguide://epg/" + (days == 1 ? "horizontal" : "vertical")
                    + "/NOW/" + new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(at.getTime()));
            EpgFragment grid = (EpgFragment) content(tablet);
            assertEquals(at.get(Calendar.DAY_OF_YEAR), grid.getSelectedDate().get(Calendar.DAY_OF_YEAR));
            // Before 05:00 the current clock time belongs to the TV day dated one earlier, so the
            // real instant is a day later. For example, at 02:00 with days=1 the grid shows
            // tomorrow, and the broadcast must cover 02:00 on the day after.
            if (at.get(Calendar.HOUR_OF_DAY) < 5) {
                at.add(Calendar.DAY_OF_MONTH, 1);
            }
            if (grid instanceof VerticalEpgFragment) {
                ListView list = grid.requireView().findViewById(R.id.fragment_list_lv);
                Backend.waitFor(() -> list.getAdapter() != null);
                // The selected broadcast must end after that instant, and must either have started
                // by then or be at list position 1.
                DOBroadcastEntity shown = (DOBroadcastEntity) list.getSelectedItem();
                assertTrue(shown.getTimeend() > at.getTimeInMillis()
                        && (shown.getTimestart() <= at.getTimeInMillis() || list.getSelectedItemPosition() == 1));
            }
        }
        // Now takes the grid back to the current TV day from the future day of the last link.
        click(tablet, R.id.actionbar_custom_now);
        assertEquals(tvDay.get(Calendar.DAY_OF_YEAR), ((EpgFragment) content(tablet)).getSelectedDate().get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void backClosesTheDrawerThenTheSearchThenPops() {
        // With the drawer open and the search expanded, the first back only closes the drawer and
        // leaves the search open. Once the drawer is closed, the next back collapses the search.
        HomeActivityTablet tablet = tablet(null);
        ((DrawerLayout) tablet.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        SearchView search = tablet.findViewById(R.id.main_menu_search);
        search.setIconified(false);
        tablet.onBackPressed();
        assertFalse(search.isIconified());
        ((DrawerLayout) tablet.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
        tablet.onBackPressed();
        assertTrue(search.isIconified());

        ((NavigationView) tablet.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_premium, 0);
        // With both closed, back pops a drawer screen to the overview, and back on the overview
        // finishes the activity.
        tablet.onBackPressed();
        assertTrue(tablet.getCurrentFragment() instanceof OverviewFragment);
        assertFalse(tablet.isFinishing());
        tablet.onBackPressed();
        assertTrue(tablet.isFinishing());
    }
}
