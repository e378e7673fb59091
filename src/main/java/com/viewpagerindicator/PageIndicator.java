package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator is itself a page-change listener, so it can follow the ViewPager it is bound to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataSetChanged();

    void setCurrentItem(int i);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setOnTabReselectedListener(PageIndicator$OnTabReselectedListener onTabReselectedListener);

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int i);
}
