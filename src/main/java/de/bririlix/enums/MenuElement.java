/*
 * Each constant pairs a title string with a drawer item id, where 0 marks a screen outside the
 * drawer. fromMenuItemId maps a tapped item back to its screen.
 */
package de.bririlix.enums;

import de.bririlix.R;

/**
 * The screens the navigation opens, with their titles and, for those in the drawer, their menu item.
 */
public enum MenuElement {
    OVERVIEW(R.string.menu_overview, R.id.menu_overview),
    CINEMA(R.string.menu_cinema, R.id.menu_cinema),
    FAVORITES(R.string.menu_favorites, R.id.menu_favorites),
    PREMIUM(R.string.menu_premium, R.id.menu_premium),
    MYCHANNELS(R.string.menu_mychannels, R.id.menu_mychannels),
    MYACCOUNT(R.string.menu_myaccount, R.id.menu_myaccount),
    LOGINOUT(R.string.menu_login, R.id.menu_loginout),
    SETTINGS(R.string.menu_settings, R.id.menu_settings),
    IMPRINT(R.string.menu_imprint, R.id.menu_imprint),
    PRIVACY(R.string.menu_privacy, R.id.menu_privacy),
    CHANNEL(R.string.menu_channels, 0),
    LIBRARY(R.string.menu_library, 0),
    HIGHLIGHTS(R.string.menu_highlights, 0),
    EPG(R.string.menu_epg, 0),
    SEARCH(R.string.menu_search, 0);

    private final int textResId;
    private final int menuItemId;

    MenuElement(int textResId, int menuItemId) {
        this.textResId = textResId;
        this.menuItemId = menuItemId;
    }

    public int getTextResId() {
        return textResId;
    }

    /**
     * The drawer's menu item of the screen; 0 for screens that are not in the drawer.
     */
    public int getMenuItemId() {
        return menuItemId;
    }

    /**
     * The element of the drawer's menu item; null for other items.
     */
    public static MenuElement fromMenuItemId(int menuItemId) {
        for (MenuElement element : values()) {
            // The menuItemId != 0 test keeps id 0 from matching CHANNEL, the first element without
            // a drawer item, so fromMenuItemId(0) returns null. If two elements shared an id, the
            // first in declaration order would win.
            if (element.menuItemId == menuItemId && menuItemId != 0) {
                return element;
            }
        }
        return null;
    }
}
