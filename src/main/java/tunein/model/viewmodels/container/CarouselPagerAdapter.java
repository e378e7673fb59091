package tunein.model.viewmodels.container;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of a carousel container, one per widget, turning every rotation time.
 */
public class CarouselPagerAdapter extends FragmentPagerAdapter {
    private final IWidgetBase[] mWidgets;
    private final int mRotationTime;
    private final String mTitle;
    private final String mSubtitle;

    public CarouselPagerAdapter(FragmentManager fragmentManager, IWidgetBase[] widgets, int rotationTime, String title, String subtitle) {
        super(fragmentManager);
        mWidgets = widgets;
        mRotationTime = rotationTime;
        mTitle = title;
        mSubtitle = subtitle;
    }

    @Override
    public Fragment getItem(int position) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public int getCount() {
        return mWidgets.length;
    }
}
