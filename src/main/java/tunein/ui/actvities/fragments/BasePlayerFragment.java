package tunein.ui.actvities.fragments;

import java.util.List;

import utility.StationScreen;
import utility.ToggleableViewPager;

/**
 * Base for player screens. Its pager adapter asks this fragment whether a station goes in the
 * pager.
 */
public abstract class BasePlayerFragment extends BaseFragment {

    /**
     * Return the main ViewPager by the different players.
     *
     * @return the main ViewPager View
     */
    public abstract ToggleableViewPager getViewPager();

    /**
     * Place station in pager in some player types, and set as background in
     * others.
     *
     * @return true in order to place station in pager
     */
    public abstract boolean placeStationInPager();

    /**
     * Sets the pageable screens in the player
     *
     * @param initialStation the initial station screen displayed.
     */
    public void setupAdapter(List<StationScreen> tabs, StationScreen initialStation) {
        PlayerPagerAdapter screenAdapter = new PlayerPagerAdapter(tabs) {

            @Override
            public boolean placeStationInPager() {
                // Asked on each call, so the subclass's current answer is used.
                return BasePlayerFragment.this.placeStationInPager();
            }

        };
        // A new adapter is built on every call, replacing the pager's previous pages.
        getViewPager().setAdapter(screenAdapter);
        getViewPager().setOffscreenPageLimit(10);
        int initialIndex = tabs == null ? -1 : tabs.indexOf(initialStation);
        if (initialIndex >= 0) {
            getViewPager().setCurrentItem(initialIndex);
        }
    }

}
