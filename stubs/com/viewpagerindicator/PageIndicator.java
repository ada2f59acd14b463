package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the ViewPagerIndicator library (served only as an old support-library apklib): a view
 * that shows the pages of a ViewPager.
 */
public interface PageIndicator {

    /**
     * The library's interface also extends OnPageChangeListener and declares setCurrentItem, but
     * this stub has setViewPager only.
     */
    void setViewPager(ViewPager pager);
}
