/*
 * Extends ListView with theme flags that item views read back, D-pad focus placement, and
 * pull-to-refresh through a SwipeRefreshLayout found above it. On attach it adopts a
 * SwipeRefreshLayout parent or grandparent, registers itself as its listener and colours the
 * spinner; a pull then reaches onRefresh, which forwards to the ListViewExRefreshListener.
 * showRefreshing and hideRefreshing go through toggleRefresh, which reposts itself when called off
 * the thread that built the view. Static helpers accept any ViewGroup, so callers can query theme
 * settings without checking its type.
 */
package utility;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import tunein.library.R;
import tunein.library.opml.GroupAdapter;
import tunein.services.featureprovider.FeatureProviderUtils;

public class ListViewEx extends ListView implements SwipeRefreshLayout.OnRefreshListener {
    private boolean black = true;
    /**
     * List row to select when focus arrives; -1 keeps the default focus behaviour.
     */
    private int focusStartingPosition = -1;
    private boolean noPaddingWhenNoLogo = false;
    /**
     * Style resource that, when nonzero, outranks the black and transparent flags in
     * getThemeContext.
     */
    private int overridingTheme = 0;
    private boolean pullToRefreshActive = false;
    private ListViewExRefreshListener refreshListener = null;
    private SwipeRefreshLayout mPullToRefreshLayout;
    private boolean transparent = false;
    /**
     * Id of the constructing thread, captured in init; toggleRefresh and removeLogos compare
     * against it to choose between running inline and posting to the view's queue.
     */
    private long threadId = 0;
    private View viewOverscrollOuter = null;

    public ListViewEx(Context context) {
        super(context);
        init();
    }

    public ListViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static Context detectThemeContext(ViewGroup viewGroup) {
        if (viewGroup != null) {
            // A null group yields null, and a ViewGroup that is not a ListViewEx yields its own
            // context without any theming.
            return viewGroup instanceof ListViewEx ? ((ListViewEx) viewGroup).getThemeContext(viewGroup.getContext()) : viewGroup.getContext();
        } else {
            return null;
        }
    }

    private int getOverridingTheme() {
        return this.overridingTheme;
    }

    private void init() {
        this.threadId = Thread.currentThread().getId();
    }

    public static Boolean isBlack(ViewGroup viewGroup) {
        if (viewGroup != null) {
            return viewGroup instanceof ListViewEx ? ((ListViewEx) viewGroup).isBlack() : Boolean.valueOf(false);
        } else {
            return Boolean.valueOf(false);
        }
    }

    public static boolean isNoPaddingWhenNoLogo(ViewGroup viewGroup) {
        return (viewGroup == null || !(viewGroup instanceof ListViewEx)) ? false : ((ListViewEx) viewGroup).isNoPaddingWhenNoLogo();
    }

    private void toggleRefresh(final boolean refreshing) {
        // From any other thread the call is posted to the view and retried, so the change is
        // applied after this method returns.
        if (this.threadId == Thread.currentThread().getId()) {
            // Before attachment, or with no refresh layout as parent or grandparent, the call does
            // nothing.
            if (mPullToRefreshLayout != null) {
                mPullToRefreshLayout.setRefreshing(refreshing);
            }
        } else {
            post(new Runnable() {
                public void run() {
                    toggleRefresh(refreshing);
                }
            });
        }
    }

    public static int translatePosition(int position, AdapterView<?> adapterView) {
        // When the list's pullToRefreshActive flag is set, non-negative positions shift down by
        // one, so 3 becomes 2; -1, a null view or a non-ListViewEx passes through unchanged.
        return (adapterView == null || position < 0 || !(adapterView instanceof ListViewEx) || !((ListViewEx) adapterView).pullToRefreshActive) ? position : position - 1;
    }

    private void updateOverscrollPadding() {
        if (this.viewOverscrollOuter != null) {
            // Visibility 8 is View.GONE and 0 is View.VISIBLE, so the padding view disappears
            // while the no-padding flag is on.
            this.viewOverscrollOuter.findViewById(R.id.padding).setVisibility(isNoPaddingWhenNoLogo() ? 8 : 0);
        }
    }

    public void enablePullToRefresh(boolean allowed, boolean showNow) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setEnabled(allowed);
        }
    }

    public GroupAdapter getGroupAdapter() {
        ListAdapter adapter = super.getAdapter();
        // Unwraps a HeaderViewListAdapter, which ListView uses once headers or footers are added,
        // and returns null if neither level is a GroupAdapter.
        if (adapter == null || !(adapter instanceof HeaderViewListAdapter)) {
            return adapter instanceof GroupAdapter ? (GroupAdapter) adapter : null;
        } else {
            HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) adapter;
            return headerViewListAdapter.getWrappedAdapter() instanceof GroupAdapter ? (GroupAdapter) headerViewListAdapter.getWrappedAdapter() : null;
        }
    }

    public Context getThemeContext(Context context) {
        // The override theme wins, then the light theme when not black, then the dark transparent
        // theme when black and transparent. With the defaults (black, not transparent) the context
        // comes back unwrapped, and each wrap builds a new ContextThemeWrapper.
        if (getOverridingTheme() != 0) {
            return new ContextThemeWrapper(context, getOverridingTheme());
        }
        if (!isBlack()) {
            return new ContextThemeWrapper(context, FeatureProviderUtils.getResourceId("FeatureProvider.Activity.Themes.LightTheme", R.style.Theme_TuneIn_Light, context));
        }
        if (isTransparent()) {
            return new ContextThemeWrapper(context, FeatureProviderUtils.getResourceId("FeatureProvider.Activity.Themes.DarkTransparentListViewTheme", R.style.Theme_TuneIn_DarkTransparent, context));
        }
        return context;
    }

    public void hideRefreshing() {
        toggleRefresh(false);
    }

    public boolean isBlack() {
        return this.black;
    }

    public boolean isNoPaddingWhenNoLogo() {
        return this.noPaddingWhenNoLogo;
    }

    public boolean isTransparent() {
        return this.transparent;
    }

    protected void onAttachedToWindow() {
        SwipeRefreshLayout refreshLayout = null;
        super.onAttachedToWindow();
        ViewParent parent = getParent();
        // Only the parent and grandparent are checked, so a SwipeRefreshLayout higher up is not
        // found.
        ViewParent grandParent = parent != null ? parent.getParent() : null;
        if (parent instanceof SwipeRefreshLayout) {
            refreshLayout = (SwipeRefreshLayout) parent;
        } else if (!(grandParent == null || !(grandParent instanceof SwipeRefreshLayout))) {
            refreshLayout = (SwipeRefreshLayout) grandParent;
        }
        if (refreshLayout != null) {
            mPullToRefreshLayout = refreshLayout;
            mPullToRefreshLayout.setOnRefreshListener(this);
            mPullToRefreshLayout.setColorScheme(R.color.tunein_green, R.color.tunein_green_light, R.color.tunein_green_dark, R.color.tunein_green);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the adapter on detach unregisters the list from it; a list that is attached
        // again shows nothing until setAdapter is called again.
        setAdapter(null);
    }

    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // On gaining focus with a starting position set, that row is selected and the superclass
        // handler is skipped.
        if (!gainFocus || this.focusStartingPosition == -1) {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } else {
            setSelection(this.focusStartingPosition);
        }
    }

    public void onRefresh() {
        if (this.refreshListener != null) {
            this.refreshListener.onRefresh(this);
        } else {
            // With no listener nothing would ever end the refresh, so the spinner is stopped at
            // once.
            mPullToRefreshLayout.setRefreshing(false);
        }
    }

    public void removeLogos() {
        int i = 0;
        if (this.threadId == Thread.currentThread().getId()) {
            while (i < getChildCount()) {
                View child = getChildAt(i);
                if (child != null && (child instanceof LogoLinearLayout)) {
                }
                i++;
            }
            return;
        }
        post(new Runnable() {
            public void run() {
                int i = 0;
                while (i < getChildCount()) {
                    View child = getChildAt(i);
                    if (child != null && (child instanceof LogoLinearLayout)) {
                    }
                    i++;
                }
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public void setFocusStartingPosition(int focusStartingPosition) {
        this.focusStartingPosition = focusStartingPosition;
    }

    public void setNoPaddingWhenNoLogo(boolean noPaddingWhenNoLogo) {
        this.noPaddingWhenNoLogo = noPaddingWhenNoLogo;
        updateOverscrollPadding();
    }

    public void setOnRefreshListener(ListViewExRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOverrideTheme(int overridingTheme) {
        this.overridingTheme = overridingTheme;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void showRefreshing() {
        toggleRefresh(true);
    }
}
