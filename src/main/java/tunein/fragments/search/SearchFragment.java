/*
 * Runs the search screen on top of the view-model list fragment. The query comes from an explicit
 * processSearch call (with an optional item token and attribute bundle) or from text typed into an
 * attached SearchView, and each change calls onRefresh so the base class reloads through
 * getRequest. A blank query produces no request, and onLoadFinished then clears the list and shows
 * the hint view again. When results arrive the hint is hidden and, if the hosting search activity
 * asks for autoplay, the first item whose quick action succeeds is launched and the activity
 * finishes. Keyboard visibility is kept in mKeyboardHidden, which is restored in onCreateView and
 * applied when setupSearchButton attaches the SearchView.
 */
package tunein.fragments.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import tunein.adapters.browse.ViewModelAdapter;
import tunein.base.network.request.BaseRequest;
import tunein.controllers.ConnectionStateViewController;
import tunein.fragments.browse.ViewModelFragment;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.model.viewmodels.IViewModel;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.IViewModelQuickLaunchAction;
import tunein.model.viewmodels.ViewModelCellQuickAction;
import tunein.network.requestfactory.SearchRequestFactory;
import tunein.ui.actvities.TuneInSearchActivity;
import tunein.utils.ParcelableUtil;

import utility.Utils;

public class SearchFragment extends ViewModelFragment implements ViewModelAdapter.IViewModelScrollListener {

    /**
     * Bundle key under which onSaveInstanceState stores whether the search box had no focus;
     * onCreateView reads it back into mKeyboardHidden.
     */
    private static final String STATE_KEYBOARD = "keyboardHidden";

    private View mSearchHint;
    private SearchView mSearchView;
    /**
     * When non-empty, this query wins over whatever text is in the SearchView (see
     * getSearchQuery).
     */
    private String mQuery;

    /**
     * Set only by processSearch and reset to null by typed input, so a token never outlives a
     * query the user edits.
     */
    private String mItemToken;
    /**
     * When non-null, getRequest builds the request from this bundle instead of the query text; it
     * is compared by reference in processSearch.
     */
    private Bundle mAttributes;

    /**
     * Decides in setupSearchButton whether the SearchView is left unfocused (true) or asked to
     * take focus (false).
     */
    private boolean mKeyboardHidden = false;

    private RecyclerView mRecyclerView;

    @Override
    protected ConnectionStateViewController buildConnectionStateViewController() {
        return getConnectionStateViewControllerBuilder()
                .toggledView(mSearchHint)
                .build();
    }

    @Override
    protected void findViews(View fragmentView) {
        super.findViews(fragmentView);

        mSearchHint = fragmentView.findViewById(R.id.search_hint);
    }

    @Override
    protected String getAdScreenName() {
        return "Search";
    }

    public Bundle getAttributes() {
        return mAttributes;
    }

    public String getItemToken() {
        return mItemToken;
    }

    @Override
    protected String getNoConnectionText() {
        return getResources().getString(R.string.no_connection_text_search);
    }

    @Override
    protected BaseRequest<IViewModelCollection> getRequest() {

        String query = getSearchQuery();

        // A whitespace-only query such as "   " also counts as blank, and onLoadFinished relies on
        // this null to tell a blank search apart.
        if (query == null || query.trim().length() == 0) {
            return null;
        }

        // Attributes take priority over the text, but the blank check above still runs first, so
        // attributes with an empty query send nothing.
        if (mAttributes != null) {
            return new SearchRequestFactory().buildSearchRequest(ParcelableUtil.fromStringBundle(mAttributes), mItemToken);
        }

        return new SearchRequestFactory().buildSearchRequest(query, mItemToken);
    }

    /**
     * Returns the explicit query if set, otherwise the live SearchView text, and null before any
     * SearchView has been attached.
     */
    public String getSearchQuery() {
        if (!TextUtils.isEmpty(mQuery)) {
            // an explicitly set query overrides the view text
            return mQuery;
        }
        if (mSearchView != null) {
            // use input text from user
            return mSearchView.getQuery().toString();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        if (savedInstanceState != null) {
            // Restores the flag before setupSearchButton reads it, so a box that lost focus stays
            // unfocused after recreation.
            mKeyboardHidden = savedInstanceState.getBoolean(STATE_KEYBOARD);
        }

        mRecyclerView = (RecyclerView) view.findViewById(R.id.view_model_list);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // hide the keyboard once the user starts scrolling the results
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mSearchView != null) {
                    mSearchView.clearFocus();
                    dismissKeyboard();
                }
            }
        });
        return view;
    }

    @Override
    protected void onDataLoaded(IViewModelCollection response) {
        if (response == null) {
            return;
        }

        if (!response.isLoaded()) {
            return;
        }

        List<IViewModel> viewModels = response.getViewModels();
        // An empty or missing list leaves the hint as it is; only real results hide it and may
        // trigger autoplay.
        if (viewModels != null && viewModels.size() > 0) {
            hideHint();
            if (shouldAutoPlay()) {
                playFirstPlayableItem(viewModels);
            }
        }
    }

    /**
     * A blank query sends no request: the results are cleared and the hint is shown again.
     */
    @Override
    public void onLoadFinished(Loader<IViewModelCollection> loader, IViewModelCollection data) {
        // getRequest is called again here, so the check uses the query as it is now, not the query
        // that started the load.
        if (getRequest() == null) {
            mRecyclerView.setAdapter(null);
            ((SwipeRefreshLayout) getView().findViewById(R.id.view_model_pull_to_refresh)).setRefreshing(false);
            mSearchHint.setVisibility(View.VISIBLE);
            return;
        }
        super.onLoadFinished(loader, data);
    }

    @Override
    public void onPause() {
        dismissKeyboard();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mSearchView != null) {
            // Stores the inverse of focus: a focused search box comes back with the keyboard
            // requested.
            outState.putBoolean(STATE_KEYBOARD, !mSearchView.hasFocus());
        }

        super.onSaveInstanceState(outState);
    }

    public void processSearch(String query, String itemToken, Bundle attributes) {

        // Strings are compared by value but the bundle by reference, so passing a new bundle with
        // the same contents still triggers a refresh.
        if (equals(mQuery, query) && equals(mItemToken, itemToken) && mAttributes == attributes) {
            return;
        }

        mQuery = query;
        mItemToken = itemToken;
        mAttributes = attributes;

        onRefresh();
    }

    public void setupSearchButton(Context context, SearchView actionView) {

        if (actionView == null || context == null) {
            return;
        }

        mSearchView = actionView;

        // The flag is true after a restore with an unfocused box or after dismissKeyboard has run
        // earlier.
        if (mKeyboardHidden) {
            mSearchView.clearFocus();
        } else {
            mSearchView.requestFocus();
        }

        // keep the IME from switching to the extracted text UI
        int imeOptions = mSearchView.getImeOptions();
        mSearchView.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // set hint
        mSearchView.setQueryHint(TuneIn.get().getString(R.string.search_hint));

        // set the initial query to previous one
        if (!TextUtils.isEmpty(mQuery)) {
            // Passing false only fills in the text without submitting it.
            mSearchView.setQuery(mQuery, false);
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit goes through the same path as typing, so submitting text that was already
                // processed only dismisses the keyboard.
                processSearchViewInput(query);
                dismissKeyboard();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke that changes the text starts a new refresh.
                processSearchViewInput(newText);
                return true;
            }
        });
    }

    /**
     * Setting the flag means a later setupSearchButton call leaves the box unfocused.
     */
    private void dismissKeyboard() {
        mKeyboardHidden = true;
        Utils.dismissKeyboard(getActivity());
    }

    /**
     * Null-safe string comparison: two nulls are equal, but null and "" are not, so clearing the
     * text to "" after null still refreshes.
     */
    private boolean equals(String a, String b) {

        if (a == null) {
            if (b == null) {
                return true;
            }
            return false;
        }

        return a.equals(b);
    }

    private void hideHint() {
        if (mSearchHint != null) {
            mSearchHint.setVisibility(View.GONE);
        }
    }

    /**
     * Items are tried in order; an action returning false moves on to the next one, and after
     * finish() the isFinishing check stops all later items.
     */
    private void playFirstPlayableItem(List<IViewModel> items) {

        if (items == null || items.size() == 0) {
            return;
        }

        Activity activity = getActivity();

        for (IViewModel item : items) {
            if (item instanceof IViewModelQuickLaunchAction) {
                IViewModelQuickLaunchAction playable = (IViewModelQuickLaunchAction) item;
                ViewModelCellQuickAction action = playable.getQuickAction();

                if (action != null && activity != null && !activity.isFinishing()) {

                    if (action.executeAction(activity)) {
                        dismissKeyboard();
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Typed input drops the token and attributes so the next request is built from the text alone.
     */
    private void processSearchViewInput(String query) {

        if (equals(mQuery, query)) {
            return;
        }

        mQuery = query;
        mItemToken = null;
        mAttributes = null;
        onRefresh();
    }

    /**
     * Only a TuneInSearchActivity host can turn autoplay on; any other host gets false.
     */
    private boolean shouldAutoPlay() {

        FragmentActivity activity = getActivity();
        if (activity instanceof TuneInSearchActivity) {
            TuneInSearchActivity searchActivity = (TuneInSearchActivity) activity;
            if (searchActivity.shouldAutoPlay()) {
                return true;
            }
        }

        return false;
    }
}
