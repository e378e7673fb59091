/*
 * Turns an array of widgets into pager pages. getItem copies one widget's title, subtitle and logo
 * URL into a fresh fragment's argument bundle, and the fragment reads them back when its view is
 * built. Because the values travel in the arguments, the page can be rebuilt from its bundle
 * alone. The keys written in getItem must match the keys read in onCreateView.
 */
package tunein.model.viewmodels.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tunein.base.network.util.VolleyImageLoader;
import tunein.library.R;

/**
 * Pages of a carousel container, one per widget.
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
        // The pager asks for positions 0 to getCount() - 1, so each page shows the widget at that
        // index of the array.
        IWidgetBase widget = mWidgets[position];
        Bundle args = new Bundle();
        args.putString("title", widget.getTitle());
        args.putString("subtitle", widget.getSubtitle());
        args.putString("logo", widget.getLogoUrl());
        // A new fragment is built on each call; FragmentPagerAdapter calls getItem only when it
        // holds no fragment for that position yet.
        WidgetFragment fragment = new WidgetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mWidgets.length;
    }

    /**
     * One page: the widget's logo, title and subtitle.
     */
    public static class WidgetFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.row_view_model_square_image_cell, container, false);
            Bundle args = getArguments();
            ((TextView) view.findViewById(R.id.view_model_cell_title)).setText(args.getString("title"));
            ((TextView) view.findViewById(R.id.view_model_cell_subtitle)).setText(args.getString("subtitle"));
            String logo = args.getString("logo");
            // A null or empty logo URL skips the image load, so the image view keeps what the
            // layout inflated.
            if (!TextUtils.isEmpty(logo)) {
                VolleyImageLoader.getInstance().loadImageWithVolley((ImageView) view.findViewById(R.id.view_model_cell_image), logo, R.drawable.station_logo);
            }
            return view;
        }
    }
}
