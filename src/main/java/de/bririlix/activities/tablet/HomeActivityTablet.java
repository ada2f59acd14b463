/*
 * Runs the tablet home screen: content fragments share one frame, and a custom action bar holds
 * the EPG controls (now and primetime buttons, date label, category spinner, grid-type icons, sort
 * buttons) plus a search view. Clicks, deep links and menu selections pass through onClick,
 * handleDeepLink and navigateTo into openMenuElement and replaceContentFragment. createEpgFragment
 * then uses the stored grid type, selectedDate and the inherited timeMode to build a grid fragment
 * or to update the one already shown. Before a search fragment is pushed or an asset is opened,
 * the current title is saved in titleStack under the back stack count, and onBackStackChanged
 * restores it when that entry is popped. onCreate must run before any handler, because every
 * handler uses the views it looks up.
 */
package de.bririlix.activities.tablet;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import dagger.android.AndroidInjection;

import de.bririlix.BaseActivity;
import de.bririlix.R;
import de.bririlix.adapter.spinner.CategorySpinnerAdapter;
import de.bririlix.core.account.UserSession;
import de.bririlix.core.time.DateComparator;
import de.bririlix.core.tracking.AnalyticsTracker;
import de.bririlix.core.tracking.TrackingAction;
import de.bririlix.core.tracking.TrackingEventBus;
import de.bririlix.core.tracking.TrackingPayload;
import de.bririlix.core.tracking.TrackingUserData;
import de.bririlix.data.DOChannelCategory;
import de.bririlix.enums.ESortFilterType;
import de.bririlix.enums.MenuElement;
import de.bririlix.events.LoginStateEvent;
import de.bririlix.events.ShowDetailsEvent;
import de.bririlix.fragments.DetailsFragment;
import de.bririlix.fragments.FavoritesFragment;
import de.bririlix.fragments.HighlightsFragment;
import de.bririlix.fragments.MediaLibraryFragment;
import de.bririlix.fragments.OverviewFragment;
import de.bririlix.fragments.SearchFragment;
import de.bririlix.fragments.dialogs.DetailsDialogFragment;
import de.bririlix.fragments.dialogs.EpgDetailsDialogFragment;
import de.bririlix.fragments.dialogs.LegalDialogFragment;
import de.bririlix.fragments.dialogs.MyAccountDialogFragment;
import de.bririlix.fragments.dialogs.PlayerDetailsDialogFragment;
import de.bririlix.fragments.epg.EpgFragment;
import de.bririlix.fragments.epg.EpgFragment.TimeMode;
import de.bririlix.fragments.epg.HorizontalEpgFragment;
import de.bririlix.fragments.epg.LiveEpgFragment;
import de.bririlix.fragments.epg.MyChannelsDialogFragment;
import de.bririlix.fragments.epg.VerticalEpgFragment;
import de.bririlix.fragments.premium.PremiumFragment;
import de.bririlix.interfaces.DateSelectable;
import de.bririlix.interfaces.LoginListener;
import de.bririlix.interfaces.PlayerContainer;
import de.bririlix.interfaces.Sortable;
import de.bririlix.lib.data.EPGPlayerMediaItem;
import de.bririlix.mvp.model.Asset;
import de.bririlix.navigation.BackStackState;
import de.bririlix.player.PlayerCallback;
import de.bririlix.ui.settings.SettingsFragment;
import de.bririlix.util.CalendarUtils;
import de.bririlix.util.ChannelCategoryBuilder;
import de.bririlix.utils.SearchViewUtils;
import de.bririlix.utils.UserDataUtils;
import de.bririlix.widget.DatePickerPopup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import timber.log.Timber;

public class HomeActivityTablet extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, AdapterView.OnItemSelectedListener
{


    /**
     * The action bar views below are looked up from the custom view in onCreate and are null
     * before that.
     */
    private View nowButton;
    private View primetimeButton;
    private TextView calendarLabel;
    private Spinner categorySpinner;
    private DatePickerPopup datePicker;
    private View gridSelectionLayout;
    private ImageView gridHorizontalView;
    private ImageView gridVerticalView;
    private ImageView gridLiveView;
    /**
     * Day shown by the EPG grids; onClick, handleDeepLink and createEpgFragment replace it, and
     * trackTimeSelection changes its hour and minute in place. The date set in onCreate only
     * updates the label and does not assign this field.
     */
    private Calendar selectedDate;
    /**
     * Holds the most recent player details dialog so that showDetailsDialog can dismiss it before
     * showing a new one, and so that onActivityResult can pass request code 29 on to it.
     */
    private DetailsDialogFragment loginDialog;
    private View categoryDivider;

    /**
     * Filled by AndroidInjection.inject at the start of onCreate, before any tracking call can
     * happen.
     */
    @Inject
    TrackingEventBus trackingEventBus;

    /**
     * Current sort order, sent to a Sortable top fragment when a sort button is clicked; the
     * selected state of the two sort views mirrors it.
     */
    private ESortFilterType sortType = ESortFilterType.CHRONOLOGICAL;

    private View   sortChronologicalView;
    private View   sortAlphabeticalView;
    /**
     * Back stack entry count seen by the previous onBackStackChanged call. A smaller current count
     * means an entry was popped.
     */
    private int    lastBackStackCount;
    private View   separatorOne;
    private View   separatorTwo;
    /**
     * True until the first onItemSelected call, so the selection a Spinner reports after its
     * adapter is set is neither saved nor tracked.
     */
    private boolean skipItemSelection = true;

    @Override
    public void onBackStackChanged()
    {
        // The count is read after the change, so on a pop it equals the key under which
        // showSearchFragment or openMediaItem saved the title. For example, a push at count 1
        // stores the title under key 1, and the pop back to count 1 reads and removes key 1.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

        // With an empty back stack the root content fragment is on top again, so the menu
        // selection and home icon are resynced to it.
        if ( backStackCount == 0 )
        {
            Fragment currentFragment = getCurrentFragment();
            updateMenuForFragment(currentFragment);
        }

        if ( backStackCount < lastBackStackCount )
        {
            Fragment currentFragment = getCurrentFragment();
            // A details fragment on top keeps an empty title with the home icon shown, and its
            // saved title is left in titleStack.
            if ( currentFragment instanceof DetailsFragment )
            {
                setTitle("");
                actionBar.setDisplayShowHomeEnabled(true);
            }
            else
            {
                setTitle(titleStack.get(backStackCount));
                titleStack.remove(backStackCount);
            }
        }
        // Stored after the comparison above so that the next call can tell a pop from a push.
        lastBackStackCount = backStackCount;

        updateBackState();
    }

    /**
     * Hides the EPG and sort controls by looking them up in the action bar's custom view, not
     * through the fields. This means it does nothing while no custom view is set, and it works
     * without the fields. updateActionBarFor, showTimeButtons or the focus listener bring the
     * controls back.
     */
    protected void hideEpgControls(boolean isPlayer)
    {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if ( actionBar != null )
        {
            View customView = actionBar.getCustomView();
            if ( customView != null )
            {
                customView.findViewById(R.id.actionbar_custom_ll_grid_selection).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_sp_category).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_v_category_divider).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_tv_calendar).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_separator_1).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_primetime).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_now).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_separator_2).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_v_category_divider).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_sort_chr).setVisibility(View.GONE);
                customView.findViewById(R.id.actionbar_custom_sort_abc).setVisibility(View.GONE);
            }
        }


    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // The first submit pushes a new search fragment; later submits while searchOpen is true
        // reuse the open one through updateSearch.
        if ( !searchOpen )
        {
            showSearchFragment(SearchFragment.create(s));
        }
        else
        {
            updateSearch(s);
        }

        // Kept so that the focus listener can refill the query when the field regains focus, and
        // so that the layout listener can show the query as the title once the view is iconified.
        searchQuery = s;
        // Collapsing fires the focus-lost branch of the listener set in onCreate, which hides
        // searchContainer.
        searchView.onActionViewCollapsed();
        return true;
    }

    @Override
    protected void updateMenuForFragment(Fragment topFragment)
    {
        // The home icon starts hidden and is shown only for overview, favorites and details
        // fragments.
        actionBar.setDisplayShowHomeEnabled(false);

        if ( topFragment instanceof OverviewFragment )
        {
            actionBar.setDisplayShowHomeEnabled(true);
            onMenuElementSelected(MenuElement.OVERVIEW);
        }
        else if ( topFragment instanceof MediaLibraryFragment )
        {
            onMenuElementSelected(MenuElement.LIBRARY);
        }
        else if ( topFragment instanceof FavoritesFragment )
        {
            actionBar.setDisplayShowHomeEnabled(true);
            onMenuElementSelected(MenuElement.FAVORITES);
        }
        else if ( topFragment instanceof EpgFragment )
        {
            actionBar.setDisplayShowHomeEnabled(false);
            onMenuElementSelected(MenuElement.EPG);
        }
        else if ( topFragment instanceof PremiumFragment )
        {
            onMenuElementSelected(MenuElement.PREMIUM);
        }
        else if ( topFragment instanceof SearchFragment )
        {
            onMenuElementSelected(MenuElement.SEARCH);
        }
        else if ( topFragment instanceof DetailsFragment )
        {
            actionBar.setDisplayShowHomeEnabled(true);
        }
        else if ( topFragment instanceof SettingsFragment )
        {
            onMenuElementSelected(MenuElement.SETTINGS);
        }
        else
        {
            // Any fragment type not listed clears the menu selection.
            onMenuElementSelected(null);
        }
    }

    @Override
    protected void replaceContentFragment(Fragment fragment)
    {
        // A null fragment, such as the one navigateTo gets for unhandled elements or when
        // createEpgFragment updates the shown grid in place, leaves the content unchanged.
        if ( fragment == null )
        {
            return;
        }

        // Clear the whole back stack before the content is replaced
        getSupportFragmentManager()
                .popBackStack(null,
                   FragmentManager.POP_BACK_STACK_INCLUSIVE);
        super.replaceContentFragment(fragment);
    }

    /**
     * Reads the item at the index stored in preferences rather than the spinner's current
     * selection; index 0 is the fixed my-channels label added in setupCategorySpinner.
     */
    public Object getSelectedCategory()
    {
        return categorySpinner.getItemAtPosition(preferences.getSelectedCategoryIndex());
    }

    public void setHomeEnabled(boolean enable)
    {
        actionBar.setDisplayHomeAsUpEnabled(enable);
    }

    /**
     * The current title is saved under the current count before the push, so that
     * onBackStackChanged() can restore it when this entry is popped.
     */
    @Override
    protected void showSearchFragment(SearchFragment fragment)
    {
        // A null fragment is ignored, and the title is not saved in that case.
        if ( fragment == null )
        {
            return;
        }

        // The title is saved under the count before addToBackStack, which is the count
        // onBackStackChanged sees once this entry is popped.
        titleStack.put(getSupportFragmentManager().getBackStackEntryCount(), getTitle());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Added on top, not replaced, so the fragment underneath survives and is shown again when
        // the back stack pops.
        ft.add(R.id.content_frame,
             fragment,
             "last");
        ft.addToBackStack(null);

        // The fragment that was on top is hidden while search is open, so only the search results
        // are visible in the content frame.
        Fragment topFragment = getCurrentFragment();
        if ( topFragment.isVisible() )
        {
            ft.hide(topFragment);
        }

        // Called with the new search fragment, so the SEARCH menu element is selected before the
        // transaction commits.
        updateMenuForFragment(fragment);
        getBackStackState();
        ft.commit();
        hideEpgControls(false);
        // Must be set after the fragment is shown. onQueryTextSubmit and the search view listeners
        // use this flag to tell an open search from a new one.
        searchOpen = true;
        setTitle("");

    }

    @Override
    protected void applyTransitionAnimations(FragmentTransaction ft)
    {
        // The same pair is used for enter and for pop, so pushing and popping animate alike.
        ft.setCustomAnimations(R.anim.details_show,
             R.anim.details_hide,
             R.anim.details_show,
             R.anim.details_hide);
    }


    public void restoreCategorySelection()
    {
        // A stored index can become too large when fewer categories are available than when it was
        // saved. For example, index 5 with four adapter entries resets both the preference and the
        // spinner to 0.
        int selectedIndex = preferences.getSelectedCategoryIndex();
        if ( selectedIndex < categorySpinner.getAdapter().getCount() )
        {
            categorySpinner.setSelection(selectedIndex);
        }
        else
        {
            preferences.setSelectedCategoryIndex(0);
            categorySpinner.setSelection(0);
        }
    }

    private void showTimeButtons()
    {
        // Shows only the time buttons and their separators; the date label, category spinner and
        // grid icons keep whatever visibility they had.
        nowButton.setVisibility(View.VISIBLE);
        primetimeButton.setVisibility(View.VISIBLE);
        separatorOne.setVisibility(View.VISIBLE);
        separatorTwo.setVisibility(View.VISIBLE);
    }

    /**
     * Both time buttons are shown for every element, while the date label, category spinner and
     * grid icons appear only for EPG. The up arrow is shown for every other element, and the sort
     * buttons are always hidden here.
     */
    private void updateActionBarFor(MenuElement element)
    {
        nowButton.setVisibility(View.VISIBLE);
        primetimeButton.setVisibility(View.VISIBLE);
        if ( element == MenuElement.EPG )
        {
            calendarLabel.setVisibility(View.VISIBLE);
            categorySpinner.setVisibility(View.VISIBLE);
            categoryDivider.setVisibility(View.VISIBLE);
            gridSelectionLayout.setVisibility(View.VISIBLE);
            setHomeEnabled(false);
        }
        else
        {
            calendarLabel.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
            categoryDivider.setVisibility(View.GONE);
            gridSelectionLayout.setVisibility(View.GONE);
            setHomeEnabled(true);
        }
        separatorOne.setVisibility(View.VISIBLE);
        separatorTwo.setVisibility(View.VISIBLE);
        sortChronologicalView.setVisibility(View.GONE);
        sortAlphabeticalView.setVisibility(View.GONE);
    }

    /**
     * Exactly one sort view is selected at a time, because sortType holds one of the two values.
     */
    private void updateSortButtons()
    {
        sortChronologicalView.setSelected(sortType == ESortFilterType.CHRONOLOGICAL);
        sortAlphabeticalView.setSelected(sortType == ESortFilterType.ALPHABETICAL);
    }

    public void setSelectedDate(Calendar calendar)
    {
        // A null calendar leaves both the label and the picker unchanged. The picker is updated
        // only once it exists, which it does not on the first call from onCreate.
        if ( calendar != null )
        {
            calendarLabel.setText(CalendarUtils.formatDate(calendar.getTimeInMillis(),
                                    CalendarUtils.DATE_FORMAT));
            if ( datePicker != null )
            {
                datePicker.setDate(calendar);
            }
        }
    }

    private void setupCategorySpinner()
    {
        // Entry 0 of the spinner is the fixed my-channels label, so spinner position i ≥ 1 stands
        // for channelCategories.get(i - 1).
        List<DOChannelCategory> channelCategories = ChannelCategoryBuilder.group(dataManager.getAvailableChannelsList());

        List<String> categories = new ArrayList<>(channelCategories.size());
        categories.add(getString(R.string.tv_channel_overview_my_channels));

        for ( DOChannelCategory category : channelCategories )
        {
            categories.add(category.getHeadLine());
        }

        CategorySpinnerAdapter adapter = new CategorySpinnerAdapter(this, categories, this, true);
        // The adapter is attached before setAdapter, and the stored selection is restored last,
        // once the adapter has its entries.
        adapter.attachTo(categorySpinner);

        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(this);
        restoreCategorySelection();
    }

    @SuppressLint("InflateParams")
    private void showDatePicker()
    {
        // The popup is built lazily on the first click on the date label and reused after that,
        // with refresh called on each later opening.
        if ( datePicker == null )
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent because the view becomes the popup's content; the lint
            // warning for that is suppressed on the method.
            View view = inflater.inflate(R.layout.epg_datepicker,
                                         null,
                                         false);
            datePicker = new DatePickerPopup(view,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              true,
                                                              this,
                                                              this);
        }
        else
        {
            datePicker.refresh();
        }
        // Anchored below the date label in the action bar.
        datePicker.showAsDropDown(calendarLabel);

    }

    private void trackTimeSelection()
    {
        TrackingPayload earlierTimeSelection = new TrackingPayload();

        // This is the same Calendar object as selectedDate, so the hour, minute and second set
        // below also change the selected day's time. Only when selectedDate is null is a new
        // current-time instance used.
        Calendar date = selectedDate;

        if ( date == null )
        {
            date = Calendar.getInstance();
        }

        TrackingPayload.TimeSelection timeSelection = null;
        switch ( timeMode )
        {
            // Primetime is recorded as 20:15 on the chosen day, with seconds zeroed further down.
            case PRIMETIME:     {
                timeSelection = TrackingPayload.TimeSelection.PRIMETIME;

                date.set(Calendar.HOUR_OF_DAY, 20);
                date.set(Calendar.MINUTE, 15);
                break;
            }
            // NOW sends no date selection, only the time selection.
            case NOW:     {
                timeSelection = TrackingPayload.TimeSelection.NOW;
                date = null;
                break;
            }
            // STARTOFDAY records 05:00 on the chosen day but leaves timeSelection null, so the
            // payload carries a date and no time selection.
            case STARTOFDAY:
                date.set(Calendar.HOUR_OF_DAY, 5);
                date.set(Calendar.MINUTE, 0);
        }

        earlierTimeSelection.setTimeSelection(timeSelection);
        if(date != null) {
            date.set(Calendar.SECOND, 0);
            earlierTimeSelection.setDateSelection(new TrackingPayload.DateSelection(date));
        }

        // For an overview the inner content fragment decides which screen is reported.
        Fragment topFragment = getCurrentFragment();
        if(topFragment instanceof OverviewFragment){
            topFragment = ((OverviewFragment) topFragment).getContentFragment();
        }

        // Any other top fragment leaves the source null, and the event is still posted.
        TrackingEventBus.Screen source = null;
        if(topFragment instanceof HighlightsFragment){
            source = TrackingEventBus.Screen.HIGHLIGHTS;
        } else if(topFragment instanceof EpgFragment){
            source = TrackingEventBus.Screen.TV_OVERVIEW;
        } else if(topFragment instanceof MediaLibraryFragment){
            source = TrackingEventBus.Screen.MEDIALIBRARY;
        } else if(topFragment instanceof FavoritesFragment){
            source = TrackingEventBus.Screen.FAVORITES;
        } else if(topFragment instanceof PremiumFragment){
            source = TrackingEventBus.Screen.PREMIUM;
        }

        trackingEventBus.post(TrackingEventBus.EventType.TIME_SELECTION_CHANGED, source, earlierTimeSelection);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Injection runs before super.onCreate so that trackingEventBus is set before base-class
        // setup or restored fragments can use it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        // Registered before any navigation so that onBackStackChanged sees every push and pop.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // The custom view must be set before getCustomView, which every view lookup below depends
        // on.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_custom);

        actionBar.setDisplayShowTitleEnabled(false);
        View customView = actionBar.getCustomView();

        nowButton = customView.findViewById(R.id.actionbar_custom_now);
        primetimeButton = customView.findViewById(R.id.actionbar_custom_primetime);
        nowButton.setOnClickListener(this);
        primetimeButton.setOnClickListener(this);

        separatorOne = customView.findViewById(R.id.actionbar_custom_separator_1);
        separatorTwo = customView.findViewById(R.id.actionbar_custom_separator_2);

        calendarLabel = (TextView) customView.findViewById(R.id.actionbar_custom_tv_calendar);
        calendarLabel.setOnClickListener(this);

        categorySpinner = (Spinner) customView.findViewById(R.id.actionbar_custom_sp_category);
        // Must run after categorySpinner is assigned; it also applies the saved category index.
        setupCategorySpinner();

        categoryDivider = customView.findViewById(R.id.actionbar_custom_v_category_divider);

        // Only sets the date label to today's start, because datePicker is still null and
        // selectedDate is not assigned here.
        setSelectedDate(CalendarUtils.getDayStart(CalendarUtils.now()));

        searchView = (SearchView) customView.findViewById(R.id.main_menu_search);
        searchView.setOnQueryTextListener(this);
        SearchViewUtils.configure(searchView);

        // This and the focus listener below use fields such as gridSelectionLayout and the sort
        // views that are assigned further down in onCreate. They only fire after onCreate returns,
        // so those fields are set by then.
        this.searchView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom)
            {
                // Limits the expanded search view to the toolbar's width
                if ( !searchView.isIconified() )
                {
                    Toolbar toolbar = findViewById(R.id.base_container_toolbar);
                    if ( toolbar != null )
                    {
                        HomeActivityTablet.this.searchView.setMaxWidth(toolbar.getWidth());
                    }
                }
                else
                {
                    // Once the view collapses back to its icon while a search is open, the
                    // submitted query becomes the title.
                    if ( searchOpen )
                    {
                        setTitle(searchQuery);
                    }
                }
            }
        });

        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus)
            {
                if ( hasFocus )
                {
                    // On focus, the up arrow and title are cleared to make room for the query
                    // field.
                    if ( actionBar != null )
                    {
                        setHomeEnabled(false);
                        setTitle("");
                    }

                    // Shows the last submitted query again, without submitting it.
                    searchView.setQuery(searchQuery, false);
                    int paddingStart = 0;
                    // The extra start padding applies only while the grid icons are visible, which
                    // is the case on the EPG screen. The check runs before those icons are hidden
                    // a few lines below.
                    if ( gridSelectionLayout.getVisibility() != View.GONE )
                    {
                        paddingStart = getResources().getDimensionPixelOffset(R.dimen.search_view_padding_start);
                    }
                    searchView.setPadding(paddingStart,
                                          searchView.getPaddingTop(),
                                          searchView.getPaddingEnd(),
                                          searchView.getPaddingBottom());

                    gridSelectionLayout.setVisibility(View.GONE);
                    categorySpinner.setVisibility(View.GONE);
                    calendarLabel.setVisibility(View.GONE);
                    primetimeButton.setVisibility(View.GONE);
                    nowButton.setVisibility(View.GONE);
                    sortChronologicalView.setVisibility(View.GONE);
                    sortAlphabeticalView.setVisibility(View.GONE);
                    categoryDivider.setVisibility(View.GONE);
                    separatorOne.setVisibility(View.GONE);
                    separatorTwo.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                }
                else
                {
                    // On focus loss the field collapses and the search container hides. The action
                    // bar is rebuilt only when no search is open, because an open search keeps its
                    // query as the title.
                    searchView.onActionViewCollapsed();
                    searchContainer.setVisibility(View.GONE);

                    if ( !searchOpen )
                    {
                        Fragment topFragment = getCurrentFragment();
                        setTitle("");

                        // For an overview the bar is rebuilt for its inner menu element, so the
                        // EPG controls come back only if that element is EPG.
                        if ( topFragment instanceof OverviewFragment )
                        {
                            MenuElement element = ((OverviewFragment) topFragment).getMenuElement();
                            updateActionBarFor(element);

                        }
                        else if ( topFragment instanceof DetailsFragment )
                        {
                            setHomeEnabled(true);
                            showTimeButtons();
                        }
                        else if ( topFragment instanceof FavoritesFragment )
                        {
                            updateActionBarFor(MenuElement.FAVORITES);
                        }
                        else if(topFragment instanceof PremiumFragment){
                            updateActionBarFor(MenuElement.PREMIUM);
                            setTitle(MenuElement.PREMIUM.getTextResId());
                        }
                    }
                }
            }
        });

        final SearchManager
                searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Without the system search service the view gets no searchable configuration, and submits
        // still reach onQueryTextSubmit.
        if ( searchManager != null )
        {
            SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
            searchView.setSearchableInfo(searchableInfo);
        }

        gridSelectionLayout = customView.findViewById(R.id.actionbar_custom_ll_grid_selection);
        gridHorizontalView = (ImageView) customView.findViewById(R.id.actionbar_custom_iv_grid_horizontal);
        gridHorizontalView.setOnClickListener(this);
        gridVerticalView = (ImageView) customView.findViewById(R.id.actionbar_custom_iv_grid_vertical);
        gridVerticalView.setOnClickListener(this);
        gridLiveView = (ImageView) customView.findViewById(R.id.actionbar_custom_iv_grid_live);
        gridLiveView.setOnClickListener(this);

        sortChronologicalView = customView.findViewById(R.id.actionbar_custom_sort_chr);
        sortAlphabeticalView = customView.findViewById(R.id.actionbar_custom_sort_abc);
        sortChronologicalView.setOnClickListener(this);
        sortAlphabeticalView.setOnClickListener(this);

        // Opens the overview only when no initial fragment is present, for example on a fresh
        // start; a restored or deep-linked fragment is kept.
        if ( !hasInitialFragment() )
        {
            openMenuElement(MenuElement.OVERVIEW, null, true);
        }

        // setupViews and initAnalytics run last, after every action bar view and listener above is
        // in place.
        setupViews();
        initAnalytics();
    }

    @Override
    public void onBackPressed()
    {
        // Back closes, in this order, an open drawer, then an expanded search field, and only then
        // navigates.
        if ( drawerLayout.isDrawerOpen(Gravity.START) )
        {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if ( !searchView.isIconified() )
        {
            searchView.onActionViewCollapsed();
        }
        else
        {
            if ( !isBackConsumed() )
            {
                // Navigation happens only when neither getBackStackState nor popBackStack reports
                // a popped entry. Then an overview ends the activity when its canLeave allows it,
                // and any other root fragment returns to the overview.
                if(BackStackState.NOT_POPPED == getBackStackState())
                {
                    if(BackStackState.NOT_POPPED == popBackStack(null, 0))
                    {
                        Fragment topFragment = getCurrentFragment();
                        if(topFragment instanceof OverviewFragment)
                        {
                            if(((OverviewFragment) topFragment).canLeave())
                            {
                                super.onBackPressed();
                            }
                        }
                        else
                        {
                            selectMenuItem(R.id.menu_overview);
                            replaceContentFragment(OverviewFragment.newInstance(null));
                        }
                    }
                    else {
                        // After a pop the newly shown fragment gets its action bar state back: the
                        // premium title, or the time buttons for details.
                        Fragment topFragment = getCurrentFragment();
                        if(topFragment instanceof PremiumFragment){
                            setTitle(MenuElement.PREMIUM.getTextResId());
                        }
                        else if(topFragment instanceof DetailsFragment){
                            showTimeButtons();
                        }
                    }
                }
            }
            // Reached after any navigation step, including a back press the content consumed, so
            // the search state always resets here.
            searchOpen = false;
            searchQuery = "";
        }
    }

    @Override
    public void onClick(View view)
    {
        // Read once before the switch, so every branch works on the fragment that was on top at
        // click time.
        Fragment topFragment = getCurrentFragment();
        switch ( view.getId() )
        {
            case R.id.actionbar_custom_tv_calendar:     {
                // The returned state is not used here.
                getBackStackState();
                showDatePicker();
                break;
            }
            case R.id.epg_category_spinner_item_tv_edit:     {
                Bundle bundle = new Bundle();
                // The extra tells the opened element that it came from the my-channels edit
                // control in the category spinner.
                bundle.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                                 "mychannels");
                openMenuElement(MenuElement.MYCHANNELS,
                               bundle,
                               false);
                break;
            }
            case R.id.actionbar_custom_now:     {
                String trackingLabel = "";
                int   trackingPosition = -1;

                // The stored grid type picks the tracking label: horizontal gives position 0,
                // vertical 1 and live 2. Any other value keeps position -1 and an empty label.
                String type = preferences.getGridType();

                switch ( type )
                {
                    case "live":
                        trackingPosition = 2;
                        break;
                    case "vertical":
                        trackingPosition = 1;
                        break;
                    case "horizontal":
                        trackingPosition = 0;
                }

                switch ( trackingPosition )
                {
                    case 0:
                        trackingLabel = "page_programm_time";
                        break;
                    case 1:
                        trackingLabel = "page_programm_channel";
                        break;
                    case 2:
                        trackingLabel = "page_programm_live";
                }

                TrackingAction trackingAction = TrackingAction.CHANGE_DATE_NOW;
                trackingAction.setLabel(trackingLabel);
                AnalyticsTracker.getInstance().track(trackingAction);

                // The mode is set before clearTimeSelection and before the grid is updated, so the
                // grid and the tracking below both see NOW.
                timeMode = TimeMode.NOW;
                clearTimeSelection();

                // The comparison uses today at 05:00, the same start hour the epg deep link uses.
                Calendar today = CalendarUtils.getDayStart(Calendar.getInstance());
                today.set(Calendar.HOUR_OF_DAY, 5);
                selectedDate = today;

                Fragment contentFragment = topFragment;
                if ( topFragment instanceof OverviewFragment )
                {
                    contentFragment = ((OverviewFragment) topFragment).getContentFragment();
                }

                // Only the day-of-month field is compared. A grid showing another day is moved to
                // today and reloaded, while a grid already on today only changes its time mode
                // through updateEpgTimeMode.
                if ( contentFragment instanceof EpgFragment &&
                     ((EpgFragment) contentFragment).getSelectedDate().get(Calendar.DAY_OF_MONTH) !=
                     today.get(Calendar.DAY_OF_MONTH))
                {
                    setSelectedDate(today);
                    ((EpgFragment) contentFragment).setDate(today, TimeMode.NOW);
                    ((EpgFragment) contentFragment).reload();
                }
                else
                {
                    updateEpgTimeMode(topFragment);
                }

                // Marks the clicked button selected after clearTimeSelection, so the clear does
                // not undo it.
                view.setSelected(true);

                // Runs after selectedDate is set to today, so the NOW payload is built from the
                // new state.
                trackTimeSelection();
                break;
            }
            case R.id.actionbar_custom_primetime:     {
                String trackingLabel = "";
                int   trackingPosition = -1;
                // The same grid-type mapping as for the now button, but to a different set of
                // labels; an unknown type again leaves the label empty.
                String type = preferences.getGridType();

                switch ( type )
                {
                    case "live":
                        trackingPosition = 2;
                        break;
                    case "vertical":
                        trackingPosition = 1;
                        break;
                    case "horizontal":
                        trackingPosition = 0;
                }

                switch ( trackingPosition )
                {
                    case 0:
                        trackingLabel = "page_US-Grid";
                        break;
                    case 1:
                        trackingLabel = "page_DE-Grid";
                        break;
                    case 2:
                        trackingLabel = "page_LiveTV-Grid";
                        break;
                }

                TrackingAction trackingAction = TrackingAction.CHANGE_DATE_2015;
                trackingAction.setLabel(trackingLabel);
                AnalyticsTracker.getInstance().track(trackingAction);

                // Unlike the now button, primetime keeps the selected day and only changes the
                // time mode.
                timeMode = TimeMode.PRIMETIME;
                clearTimeSelection();
                updateEpgTimeMode(topFragment);

                view.setSelected(true);

                trackTimeSelection();
                break;
            }
            case R.id.actionbar_custom_iv_grid_horizontal:
            case R.id.actionbar_custom_iv_grid_vertical:
            case R.id.actionbar_custom_iv_grid_live:     {
                TrackingAction action;
                String gridType;
                // The outer case already limits the id to the three grid icons, so the default
                // here leaves the preference and navigation untouched.
                switch ( view.getId() )
                {
                    case R.id.actionbar_custom_iv_grid_horizontal:

                        action = TrackingAction.CHANGE_GRID_US;
                        gridType = "horizontal";
                        break;
                    case R.id.actionbar_custom_iv_grid_vertical:

                        action = TrackingAction.CHANGE_GRID_DE;
                        gridType = "vertical";
                        break;
                    case R.id.actionbar_custom_iv_grid_live:
                        action = TrackingAction.CHANGE_GRID_LIVE;
                        gridType = "live";
                        break;
                    default:
                        gridType = "";
                        action = null;
                }


                if(!TextUtils.isEmpty(gridType) && action != null)
                {
                    AnalyticsTracker.getInstance().track(action);
                    trackGridSelection(gridType);

                    // The grid type is saved before EPG is opened, because navigateTo passes
                    // preferences.getGridType() to createEpgFragment.
                    preferences.setGridType(gridType);
                    Bundle args = new Bundle();
                    args.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                                   "epg");
                    openMenuElement(MenuElement.EPG,
                                   args,
                                   true);
                }
                break;
            }
            case R.id.actionbar_custom_sort_abc:
            case R.id.actionbar_custom_sort_chr:     {
                // The chronological id selects CHRONOLOGICAL; the only other id reaching here
                // selects ALPHABETICAL.
                sortType = view.getId() == R.id.actionbar_custom_sort_chr ?
                                           ESortFilterType.CHRONOLOGICAL : ESortFilterType.ALPHABETICAL;
                updateSortButtons();
                // Fragments that are not Sortable get only the button state change.
                if ( topFragment instanceof Sortable )
                {
                    ((Sortable) topFragment).sort(sortType);
                }
                break;
            }
            default:     {

                // Any clicked view whose tag is a Date is handled as a day choice; every other
                // view goes to the base class.
                if ( view.getTag() instanceof Date )
                {
                    Date date = (Date) view.getTag();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);

                    selectedDate = cal;

                    Calendar currentDate = CalendarUtils.getDayStart(CalendarUtils.now());
                    // Only DAY_OF_YEAR is compared. Today selects NOW, and any other day selects
                    // STARTOFDAY, so the grid starts at the beginning of that day instead of the
                    // current time.
                    boolean isCurrentDaysSelected = currentDate.get(Calendar.DAY_OF_YEAR) ==
                                                    cal.get(Calendar.DAY_OF_YEAR);

                    if ( isCurrentDaysSelected )
                    {
                        timeMode = TimeMode.NOW;
                    }
                    else
                    {
                        timeMode = TimeMode.STARTOFDAY;
                    }

                    clearTimeSelection();
                    setSelectedDate(cal);

                    // Like the now button, this looks through the overview to its content
                    // fragment.
                    if ( topFragment instanceof OverviewFragment )
                    {
                        topFragment = ((OverviewFragment) topFragment).getContentFragment();
                    }

                    // EPG grids get the date plus time mode and reload; other fragments that
                    // implement DateSelectable get only the date.
                    if ( topFragment instanceof EpgFragment )
                    {
                        ((EpgFragment) topFragment).setDate(cal,
                                                         (isCurrentDaysSelected ? TimeMode.NOW : TimeMode.STARTOFDAY));
                        ((EpgFragment) topFragment).reload();
                    }
                    else if(topFragment instanceof DateSelectable)
                    {
                        ((DateSelectable) topFragment).onDateSelected(cal);
                    }

                    // Runs after selectedDate is replaced, so the payload describes the newly
                    // chosen day.
                    trackTimeSelection();
                }
                else
                {
                    super.onClick(view);
                }
            }
        }
    }

    private void updateEpgTimeMode(Fragment topFragment)
    {

        OverviewFragment overview = null;
        if ( topFragment instanceof OverviewFragment )
        {
            overview = (OverviewFragment) topFragment;
        }

        // An in-place update needs the overview to be showing EPG with an EpgFragment as its
        // content. In every other case, such as the now button pressed on the favorites screen,
        // EPG is opened through navigation and picks up timeMode there.
        if ( overview == null || overview.getMenuElement() != MenuElement.EPG || !(overview.getContentFragment() instanceof EpgFragment) )
        {
            Bundle args = new Bundle();
            args.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                           "epg");
            openMenuElement(MenuElement.EPG,
                           args,
                           true);
        }
        else
        {
            // The returned state is not used here.
            getBackStackState();
            ((EpgFragment) overview.getContentFragment()).setTimeMode(timeMode);
            ((EpgFragment) overview.getContentFragment()).scrollToTime(timeMode, true);
        }
    }

    /**
     * Maps the grid type name to a payload value; an unknown name posts the event with no grid
     * type set.
     */
    private void trackGridSelection(final String gridType)
    {
        TrackingPayload.GridType gridSelection = null;

        switch ( gridType )     {
            case "horizontal":
                gridSelection = TrackingPayload.GridType.HORIZONTAL;
                break;
            case "vertical":
                gridSelection = TrackingPayload.GridType.VERTICAL;
                break;
            case "live":
                gridSelection = TrackingPayload.GridType.LIVE;
                break;
        }

        TrackingPayload gridSelectionAction = new TrackingPayload();
        if(gridSelection != null) {
            gridSelectionAction.setGridType(gridSelection);
        }

        trackingEventBus.post(TrackingEventBus.EventType.GRID_SELECTION_CHANGED, TrackingEventBus.Screen.TV_OVERVIEW, gridSelectionAction);
    }

    @Override
    protected void onStop()
    {
        Fragment visibleFragment = getCurrentFragment();

        // The shown fragment and the fragment tagged as content may be different or the same, and
        // both get stopPlayback when they are player containers.
        if ( visibleFragment != null && visibleFragment instanceof PlayerContainer )
        {
            ((PlayerContainer) visibleFragment).stopPlayback();
        }

        Fragment contentFragment = findFragmentByTag("fragmentTagContent");
        if ( contentFragment != null && contentFragment instanceof PlayerContainer )
        {
            ((PlayerContainer) contentFragment).stopPlayback();
        }
        // Playback is stopped before super.onStop.
        super.onStop();
    }

    @Override
    public void setTitle(int id)
    {
        // Resolves the resource first so that the custom title view below also gets the text.
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title)
    {
        // The custom title view shows the text because onCreate turns off the standard title
        // display; super.setTitle keeps the activity title, which getTitle returns, in step.
        View customRoot = actionBar.getCustomView();

        if ( customRoot != null )
        {
            TextView titleView = ((TextView) customRoot.findViewById(R.id.actionbar_custom_tv_title));
            titleView.setText(title);
        }

        super.setTitle(title);
    }

    @Override
    public void onMenuElementSelected(MenuElement menuElement)
    {
        super.onMenuElementSelected(menuElement);
        // The overview's bar follows its inner menu element, which can be EPG, so the EPG controls
        // stay when the overview shows the program guide.
        if ( menuElement == MenuElement.OVERVIEW )
        {
            setTitle("");
            Fragment topFragment = getCurrentFragment();

            if ( topFragment instanceof OverviewFragment )
            {
                updateActionBarFor(((OverviewFragment) topFragment).getMenuElement());
            }
        }
        else if ( menuElement != null )
        {
            // Leaving EPG clears the now and primetime selection; staying on EPG keeps it.
            if ( menuElement != MenuElement.EPG )
            {
                clearTimeSelection();
            }
            updateActionBarFor(menuElement);
            // Favorites keep an empty title; every other element shows its text resource.
            if ( menuElement == MenuElement.FAVORITES )
            {
                setTitle("");
            }
            else
            {
                setTitle(menuElement.getTextResId());
            }
        }

        // Any element other than SEARCH, including null, collapses the search field.
        if ( searchView != null && menuElement != MenuElement.SEARCH )
        {
            searchView.onActionViewCollapsed();
        }
    }

    @Override
    public void navigateTo(MenuElement element,
                                Bundle bundle,
                                boolean addToHistory)
    {
        super.navigateTo(element, bundle, addToHistory);
        // Navigation acts only when the element changes or arguments come with it, so reopening
        // the current element without a bundle does nothing here.
        if ( element != null && (element != currentElement || bundle != null) )
        {
            Fragment fragment = null;
            switch ( element )
            {
                case OVERVIEW:
                    fragment = OverviewFragment.newInstance(bundle);
                    break;
                case EPG:
                    // createEpgFragment may return null after updating the grid already shown;
                    // replaceContentFragment then leaves the content as it is.
                    fragment = createEpgFragment(preferences.getGridType(), bundle);
                    break;
                case LIBRARY:
                    fragment = MediaLibraryFragment.newInstance();
                    break;
                case FAVORITES:
                    fragment = FavoritesFragment.newInstance();
                    break;
                case PREMIUM:
                    fragment = PremiumFragment.newInstance();
                    break;
                case MYCHANNELS:
                    // Dialog elements return early, so neither the content fragment nor the title
                    // changes.
                    MyChannelsDialogFragment.newInstance().show(getSupportFragmentManager(), null);
                    return;
                case MYACCOUNT:
                    MyAccountDialogFragment.newInstance().show(getSupportFragmentManager(), null);
                    return;
                case LOGINOUT:
                    // With no user signed in, the login listener is passed only when the bundle's
                    // "login" flag is true; with a user signed in, the same element logs out.
                    if ( UserSession.getCurrentUser() == null )
                    {
                        showDetailsDialog((bundle != null && bundle.getBoolean("login")) ? loginListener : null,
                                          true,
                                          null,
                                          null,
                                          null);
                    }
                    else
                    {
                        logout();
                    }
                    return;
                case SETTINGS:
                    fragment = SettingsFragment.newInstance();
                    break;
                case IMPRINT:
                    LegalDialogFragment.newInstance(LegalDialogFragment.Type.IMPRINT, true)
                            .show(getSupportFragmentManager(), null);
                    return;
                case PRIVACY:
                    LegalDialogFragment.newInstance(LegalDialogFragment.Type.PRIVACY, true)
                            .show(getSupportFragmentManager(), null);
                    return;
                // Elements without a case here, such as HIGHLIGHTS and SEARCH, leave fragment
                // null, so only the title is cleared.
                default:
                    break;
            }
            // The title is cleared before the new content appears.
            setTitle("");
            replaceContentFragment(fragment);
        }
    }

    @Override
    protected boolean handleDeepLink(String action,
                        List<String> parameter)
    {
        Bundle args;
        // Each handled action returns false once it has opened its screen; unknown actions go to
        // the base class.
        switch ( action )     {
            case "start":
                openMenuElement(MenuElement.OVERVIEW, null, true);
                return false;
            case "medialib":
                args = new Bundle();
                args.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                               "medialib");

                openMenuElement(MenuElement.LIBRARY,
                               args,
                               true);
                return false;
            case "tip":
                args = new Bundle();
                args.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                               "highlights");

                openMenuElement(MenuElement.HIGHLIGHTS,
                               args,
                               true);
                return false;
            case "epg":
                args = new Bundle();
                args.putString("DeepLinkActivity.DEEPLINK_EXTRA",
                               "epg");

                // The epg link starts from NOW on today at 05:00, and the optional parameters then
                // override parts of that state.
                timeMode = TimeMode.NOW;
                Calendar earlierCal = CalendarUtils.getDayStart(Calendar.getInstance());
                earlierCal.set(Calendar.HOUR_OF_DAY, 5);
                selectedDate = earlierCal;
                clearTimeSelection();

                if ( parameter != null && parameter.size() > 0 )
                {
                    // The first parameter is stored as the "epg" argument. createEpgFragment uses
                    // it as the grid type when it is "horizontal", "vertical" or "live".
                    String channel = parameter.get(0);
                    if ( !TextUtils.isEmpty(channel) )
                    {
                        args.putString("epg", channel);
                    }

                    if ( parameter.size() > 1 )
                    {
                        String mode = parameter.get(1);

                        if ( !TextUtils.isEmpty(mode) )
                        {
                            try
                            {
                                // The second parameter must match a TimeMode constant exactly; an
                                // unknown name is logged and NOW stays.
                                timeMode = TimeMode.valueOf(mode);
                            }
                            catch ( IllegalArgumentException e )
                            {
                                Timber.e("Invalid TimeMode %s", mode);
                            }
                        }

                        if ( parameter.size() > 2 )
                        {
                            String dateString = parameter.get(2);

                            // The third parameter is a day in yyyy-MM-dd form. Only its year,
                            // month and day are copied into selectedDate, so the 05:00 start hour
                            // stays; a value that cannot be parsed is logged and today is kept.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                            try
                            {
                                Date date = format.parse(dateString);

                                Calendar desiredCal = Calendar.getInstance();
                                desiredCal.setTimeInMillis(date.getTime());

                                selectedDate.set(Calendar.YEAR, desiredCal.get(Calendar.YEAR));
                                selectedDate.set(Calendar.MONTH, desiredCal.get(Calendar.MONTH));
                                selectedDate.set(Calendar.DAY_OF_MONTH, desiredCal.get(Calendar.DAY_OF_MONTH));

                            }
                            catch ( ParseException e )
                            {
                                Timber.i(e, "Can't parse deeplinking epg date");
                            }

                        }
                    }
                }

                // The link opens the overview with the EPG arguments and does not open EPG
                // directly.
                openMenuElement(MenuElement.OVERVIEW,
                               args,
                               true);
                return false;
            default:
                return super.handleDeepLink(action, parameter);
        }
    }

    public Fragment createEpgFragment(String type, Bundle args)
    {

        final Fragment topFragment = getCurrentFragment();

        // A deep-link grid type overrides the stored preference; any other "epg" value keeps the
        // type passed in.
        if ( args != null && "epg".equals(args.getString("DeepLinkActivity.DEEPLINK_EXTRA")) )
        {
            String epg = args.getString("epg");
            if ( !TextUtils.isEmpty(epg) )
            {
                switch ( epg )
                {
                    case "horizontal":
                    case "vertical":
                    case "live":
                        type = epg;
                }
            }
        }

        // The && binds tighter than the ||. The date resets to today's start when it is null, or
        // when the top fragment is not a grid and the call does not come from an epg deep link.
        // Switching grids or following a deep link keeps the chosen day.
        if ( selectedDate == null || !(topFragment instanceof EpgFragment) &&
             (args == null || !"epg".equals(args.getString("DeepLinkActivity.DEEPLINK_EXTRA"))) )
        {
            selectedDate = CalendarUtils.getDayStart(CalendarUtils.now());
        }

        // Keeps the date label and picker in step with the date the new grid gets.
        setSelectedDate(selectedDate);

        Fragment result = null;

        // A new grid is built only when the requested type differs from the grid already on top.
        // Building one also saves the type and marks its icon as the only selected one.
        if ( !(topFragment instanceof HorizontalEpgFragment) && "horizontal".equals(type) )
        {
            preferences.setGridType("horizontal");
            result = HorizontalEpgFragment.newInstance(selectedDate, timeMode);
            gridHorizontalView.setSelected(true);
            gridVerticalView.setSelected(false);
            gridLiveView.setSelected(false);

        }
        else if ( !(topFragment instanceof VerticalEpgFragment) && "vertical".equals(type) )
        {
            preferences.setGridType("vertical");
            result = VerticalEpgFragment.newInstance(selectedDate, timeMode);
            gridHorizontalView.setSelected(false);
            gridVerticalView.setSelected(true);
            gridLiveView.setSelected(false);
        }
        else if ( !(topFragment instanceof LiveEpgFragment) && "live".equals(type) )
        {
            preferences.setGridType("live");

            Calendar currentDate = CalendarUtils.now();
            // A live grid for a day other than today starts at primetime, because the current time
            // is not part of that day.
            if ( !DateComparator.isSameDay(selectedDate, currentDate) )
            {
                timeMode = TimeMode.PRIMETIME;
            }
            // The live grid receives the current pixel width of the content frame.
            result = LiveEpgFragment.newInstance(selectedDate,
                                      timeMode,
                                      findViewById(R.id.content_frame).getWidth(),
                                      false,
                                      null);

            gridHorizontalView.setSelected(false);
            gridVerticalView.setSelected(false);
            gridLiveView.setSelected(true);
        }
        else if ( args != null && "epg".equals(args.getString("DeepLinkActivity.DEEPLINK_EXTRA")) )
        {
            if ( topFragment instanceof HorizontalEpgFragment && "horizontal".equals(type) )
            {
                HorizontalEpgFragment grid = (HorizontalEpgFragment) topFragment;
                grid.setDate(selectedDate, timeMode);
                grid.reload();
                grid.scrollToTime(timeMode, false);
            }
            else if ( topFragment instanceof VerticalEpgFragment && "vertical".equals(type) )
            {
                VerticalEpgFragment grid = (VerticalEpgFragment) topFragment;
                grid.setDate(selectedDate, timeMode);
                grid.reload();
                grid.scrollToTime(timeMode, false);
            }
            else if ( topFragment instanceof LiveEpgFragment && "live".equals(type) )
            {
                LiveEpgFragment grid = (LiveEpgFragment) topFragment;
                grid.setDate(selectedDate, timeMode);
                grid.reload();
                grid.scrollToTime(timeMode, false);
            }
        }

        // Null when no new grid was needed; callers pass it to replaceContentFragment, which then
        // does nothing.
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent,
                               View view,
                               int position,
                               long id)
    {
        if ( !skipItemSelection )
        {
            // The position is saved first, so restoreCategorySelection and getSelectedCategory
            // both read the new index.
            preferences.setSelectedCategoryIndex(position);
            restoreCategorySelection();

            Fragment topFragment = getCurrentFragment();
            if ( topFragment instanceof OverviewFragment )
            {
                topFragment = ((OverviewFragment) topFragment).getContentFragment();
            }

            // Both checks look at the fragment under the overview.
            boolean isLive = topFragment instanceof LiveEpgFragment;
            boolean isVertical = topFragment instanceof VerticalEpgFragment;

            if ( topFragment instanceof EpgFragment )
            {
                ((EpgFragment) topFragment).onCategoryChanged();
            }

            TrackingAction action = null;
            // The tracking action follows the shown grid: live, vertical, or horizontal for
            // everything else, including screens that are not grids.
            if ( isLive )
            {
                action = TrackingAction.CHANGE_CATEGORY_GRID_LIVE;
            }
            else if ( isVertical )
            {
                action = TrackingAction.CHANGE_CATEGORY_GRID_DE;
            }
            else
            {
                action = TrackingAction.CHANGE_CATEGORY_GRID_US;
            }

            // The label is built from the entry at the saved index. An empty name gives an empty
            // label, and otherwise the name follows a fixed prefix.
            String categoryName = String.valueOf(getSelectedCategory());
            action.setLabel(
                    TextUtils.isEmpty(categoryName) ? "" : "show_program_of_" + categoryName);
            AnalyticsTracker.getInstance().track(action);
        }

        // Cleared after the first call, so only the spinner's initial selection is skipped.
        skipItemSelection = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // NOP
    }

    @Override
    public void showDetailsDialog(LoginListener details,
                                  boolean playDirectly,
                                  EpgDetailsDialogFragment.EpgItem psEpgItem,
                                  EPGPlayerMediaItem mediaItem,
                                  TrackingEventBus.PromotionTracking promotionTrackingVariable)
    {
        // Only one player details dialog is kept open; the one shown before is dismissed before
        // the next is created.
        if ( loginDialog != null )
        {
            loginDialog.dismiss();
        }

        // The dialog is built from the EPG item and promotion tracking only, and the given
        // listener becomes its login listener.
        loginDialog = PlayerDetailsDialogFragment.newInstance(psEpgItem, promotionTrackingVariable);
        loginDialog.setLoginListener(details);
        loginDialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        // Results with request code 29 go only to the current player details dialog and skip the
        // base class; with no dialog open they are dropped.
        if ( requestCode == 29 )
        {
            if ( loginDialog != null )
            {
                loginDialog.onActivityResult(requestCode, resultCode, data);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void openMediaItem(EPGPlayerMediaItem mediaItem,
                                 Asset asset,
                                 boolean isSwitch,
                                 PlayerCallback currentCallback) {
        // An asset id of "-1" (NOT_SET) is ignored, as is a null item.
        if(mediaItem != null && !String.valueOf(EPGPlayerMediaItem.NOT_SET).equals(mediaItem.getAssetId())) {
            // Saves the title under the current back stack count, as showSearchFragment does, so
            // it can be restored when the entry above is popped.
            titleStack.put(getSupportFragmentManager().getBackStackEntryCount(), getTitle());
            openAsset(mediaItem.getAssetId(), asset, isSwitch, currentCallback);
        }
    }

    /**
     * Subscribed on the event bus; runs on every login state change.
     */
    @Subscribe
    public void onLoginStateEvent(LoginStateEvent event)
    {
        // Views and tracking user data are refreshed first; local user data is cleared only when
        // the change left no user signed in.
        updateLoginViews();
        TrackingUserData.refresh();

        if ( UserSession.getCurrentUser() == null )
        {
            UserDataUtils.clear(this);
        }
        refreshLoginState();
    }

    @Subscribe
    public void onShowDetails(ShowDetailsEvent event){
        // Passes the event on to showDetails.
        showDetails(event);
    }

    @Override
    public void handleAction(String action, Context context, String data) {
        // The base class gets this activity as the context in place of the one passed in.
        super.handleAction(action, this, data);
        // With a user signed in afterwards, the now and primetime buttons are shown again.
        if (UserSession.getCurrentUser() != null){
            showTimeButtons();
        }
    }
}
