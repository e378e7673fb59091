package tunein.ui.actvities.fragments;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import utility.StationScreen;

/**
 * Pages of the player screens: one page per StationScreen, showing its view under its name.
 */
public abstract class PlayerPagerAdapter extends PagerAdapter {
    private final List<StationScreen> mScreens;

    public PlayerPagerAdapter(List<StationScreen> screens) {
        mScreens = screens;
    }

    /**
     * @return true when the station's own screen is a page of the pager.
     */
    public abstract boolean placeStationInPager();

    @Override
    public int getCount() {
        return mScreens == null ? 0 : mScreens.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mScreens.get(position).name;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mScreens.get(position).view;
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
