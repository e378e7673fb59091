package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * An indicator is itself a page-change listener, so it can follow the ViewPager it is bound to.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void notifyDataSetChanged();

    void setCurrentItem(int i);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setOnTabReselectedListener(OnTabReselectedListener onTabReselectedListener);

    void setViewPager(ViewPager viewPager);

    void setViewPager(ViewPager viewPager, int i);

    /**
     * Told when the tab of the page already shown is tapped again.
     */
    interface OnTabReselectedListener {
        void onTabReselected(int position);
    }
}
