/*
 * Shows a paged list of view models fetched from a browse URL or a guide id, with pull-to-refresh
 * and offline handling. onActivityCreated finds the views, builds a ConnectionStateViewController,
 * and restores the URL, guide id and loader id. It then starts a loader whose request is built
 * from those values. Results arrive in onLoadFinished: a pending next-page result goes to the
 * existing ViewModelAdapter, any other result replaces the adapter, and failures go to the
 * controller. Refresh and retry restart the same loader id, while the mLoadingNextPage flag, set
 * in loadNextPage and cleared in onPageLoaded, lets only one page request wait at a time.
 */
package tunein.fragments.browse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tunein.adapters.browse.ViewModelAdapter;
import tunein.base.network.request.BaseRequest;
import tunein.controllers.ConnectionStateViewController;
import tunein.library.R;
import tunein.library.common.NetworkSettings;
import tunein.loaders.BaseViewModelLoader;
import tunein.loaders.ViewModelLoader;
import tunein.model.viewmodels.IViewModelButton;
import tunein.model.viewmodels.IViewModelClickListener;
import tunein.model.viewmodels.IViewModelCollection;
import tunein.model.viewmodels.action.BaseViewModelAction;
import tunein.model.viewmodels.action.MenuAction;
import tunein.network.requestfactory.ViewModelRequestFactory;
import tunein.ui.actvities.TuneInBaseActivity;
import tunein.ui.actvities.ViewModelActivity;
import tunein.ui.fragments.IViewModelPageFragment;

import utility.Utils;

public class ViewModelFragment extends Fragment implements LoaderManager.LoaderCallbacks<IViewModelCollection>, SwipeRefreshLayout.OnRefreshListener, ViewModelAdapter.IViewModelScrollListener, ConnectionStateViewController.ConnectionStateViewHost, IViewModelClickListener, IViewModelPageFragment {
    private ConnectionStateViewController mConnectionStateViewController;
    protected String mGuideId;
    protected BaseViewModelLoader mLoader;
    /**
     * Random id in 0..999, restored in restoreState so initLoader and restartLoader keep
     * addressing the same loader after recreation.
     */
    private int mLoaderId = (int) Math.floor(Math.random() * 1000);
    /**
     * True from the moment the loader accepts a next-page request until onPageLoaded; it decides
     * whether a finished load goes to the existing adapter or replaces it.
     */
    private boolean mLoadingNextPage;
    /**
     * Non-null only while onViewModelItemClick is running a button's click.
     */
    private IViewModelButton mCurrentButton;
    private ProgressBar mProgressBar;
    protected RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    protected String mUrl;

    private boolean isLocalRadio() {
        // A plain substring test: a URL containing categories/local?x=1 matches, while one ending
        // in categories/local without a query does not.
        return !TextUtils.isEmpty(this.mUrl) && this.mUrl.contains("categories/local?");
    }

    /**
     * The URL is set on the field, not in the arguments, so after recreation it comes back only
     * through onSaveInstanceState.
     */
    public static ViewModelFragment newInstance(String url) {
        ViewModelFragment fragment = new ViewModelFragment();
        fragment.setUrl(url);
        return fragment;
    }

    private void reloadData() {
        // When offline, no request is made and the controller shows the failure state; otherwise
        // the controller shows loading and the loader restarts.
        if (!NetworkSettings.haveInternet()) {
            this.mConnectionStateViewController.onConnectionFail(0);
        } else {
            this.mConnectionStateViewController.onConnectionStart();
            this.onRefresh();
        }

    }

    private void restoreState(Bundle savedInstanceState) {
        // Reads the URL first; setUrl(Bundle) leaves an already-set URL unchanged.
        this.setUrl(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("loader_id")) {
                this.mLoaderId = savedInstanceState.getInt("loader_id");
            }

            this.mGuideId = savedInstanceState.getString("guide_id");
        } else {
            // On first creation, the loading state is shown until a result arrives; this needs the
            // controller, so it must come after buildConnectionStateViewController.
            this.mConnectionStateViewController.onConnectionStart();
        }

    }

    private void setupListView() {
        // Both views come from findViews; if either is missing, no refresh listener is attached.
        if (mRecyclerView != null && mRefreshLayout != null) {
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setColorSchemeResources(new int[]{R.color.tunein_green, R.color.tunein_green_light, R.color.tunein_green_dark, R.color.tunein_green});
        }
    }

    private void updateAdScreenName() {
        FragmentActivity activity = this.getActivity();
        if (activity instanceof TuneInBaseActivity) {
            ((TuneInBaseActivity) activity).updateAdScreenName(this.getAdScreenName());
        }

    }

    protected ConnectionStateViewController buildConnectionStateViewController() {
        // Called after findViews, because the builder reads the inflated view and mRefreshLayout.
        return this.getConnectionStateViewControllerBuilder().build();
    }

    /**
     * The casts assume the fragment_view_model layout; setupListView, loadNextPage and the
     * connection builder all rely on the fields set here.
     */
    protected void findViews(View v) {
        this.mRecyclerView = (RecyclerView) v.findViewById(R.id.view_model_list);
        this.mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.view_model_pull_to_refresh);
        this.mRecyclerView.setScrollBarStyle(33554432);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.mProgressBar = (ProgressBar) v.findViewById(R.id.view_model_loading_spinner);
    }

    protected String getAdScreenName() {
        return "Browse";
    }

    /** The name of the screen this list is on, e.g. "Browse" or "Profile". */
    public String getCurrentContextName() {
        return getAdScreenName();
    }

    protected ConnectionStateViewController.Builder getConnectionStateViewControllerBuilder() {
        View v = this.getView();
        View noConnectionMessageBanner = v.findViewById(R.id.no_connection_banner);
        View noConnectionMessageFullScreen = v.findViewById(R.id.no_connection_message);
        TextView noConnectionTextView = (TextView) v.findViewById(R.id.no_connection_textview);
        View retryButton = v.findViewById(R.id.retry_button);
        View progressBar = v.findViewById(R.id.view_model_loading_spinner);
        return (new ConnectionStateViewController.Builder(this))
                .noConnectionMessageBanner(noConnectionMessageBanner)
                .noConnectionMessageFullScreen(noConnectionMessageFullScreen)
                .noConnectionTextView(noConnectionTextView)
                .noConnectionText(this.getNoConnectionText())
                .retryButton(retryButton)
                .progressBar(progressBar)
                .swipeRefreshLayout(this.mRefreshLayout);
    }

    protected String getNoConnectionText() {
        return this.getResources().getString(R.string.no_connection_text_browse);
    }

    protected BaseRequest<IViewModelCollection> getRequest() {
        ViewModelRequestFactory requestFactory = new ViewModelRequestFactory();
        // A non-empty guide id takes priority over the URL: the push request is built instead of
        // the browse request.
        return !TextUtils.isEmpty(this.mGuideId) ? requestFactory.buildPushRequest(this.mGuideId) : requestFactory.buildBrowseRequest(this.mUrl);
    }

    protected ViewModelAdapter getViewModelAdapter() {
        // Casts whatever adapter the list holds; returns null before the first successful load.
        return (ViewModelAdapter) this.mRecyclerView.getAdapter();
    }

    public boolean isContentLoaded() {
        RecyclerView.Adapter adapter = this.mRecyclerView.getAdapter();
        // False when no adapter is set yet or when the adapter has zero rows.
        return adapter != null && adapter.getItemCount() > 0;
    }

    public void loadNextPage() {
        // Does nothing if a page is already pending, no loader exists, or the loader reports it
        // started no page; only in the last allowed case is the flag set.
        if (!this.mLoadingNextPage && this.mLoader != null && this.mLoader.loadNextPage()) {
            this.mLoadingNextPage = true;
            // During a swipe refresh the layout's own indicator is already showing, so the spinner
            // is used only when no refresh is running.
            if (!this.mRefreshLayout.isRefreshing()) {
                this.mProgressBar.setVisibility(0);
                this.mProgressBar.setIndeterminate(true);
            }
        }

    }

    public void maybeRefresh(String url) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views first, then the controller built from them, then the refresh
        // listener, and only then restoreState, which may call the controller.
        this.findViews(this.getView());
        this.mConnectionStateViewController = this.buildConnectionStateViewController();
        this.setupListView();
        this.restoreState(savedInstanceState);
        // Has no effect once restoreState has set mUrl, since setUrl(Bundle) only fills an empty
        // URL.
        this.setUrl(savedInstanceState);
        // initLoader may call onCreateLoader, which reads mUrl and mGuideId through getRequest, so
        // both must be restored above; an existing loader with this id is reused and kept in
        // mLoader.
        Loader<IViewModelCollection> loader = this.getLoaderManager().initLoader(this.mLoaderId, null, this);
        if (loader instanceof BaseViewModelLoader) {
            this.mLoader = (BaseViewModelLoader) loader;
        }
    }

    public Loader<IViewModelCollection> onCreateLoader(int id, Bundle args) {
        // Each new loader gets a request built from the current guide id and URL, so restartLoader
        // picks up a change to either.
        this.mLoader = new ViewModelLoader(this.getActivity(), this.getRequest());
        return this.mLoader;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_model, container, false);
    }

    protected void onDataLoaded(IViewModelCollection models) {
    }

    public void onExpandCollapseItemClick(String url, String tokenKey, boolean shouldCreateColOnExpand) {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (adapter != null && tokenKey != null) {
            adapter.showHideViews(tokenKey, shouldCreateColOnExpand);
        }
    }

    public void onGrowShrinkItemClick(String text, String url, boolean checked) {
        ViewModelAdapter adapter = getViewModelAdapter();
        if (adapter != null && url != null) {
            adapter.growShrinkViews(url, checked);
        }
    }

    public void onItemClick(Intent intent, int requestCode) {
        Bundle optionsBundle = null;
        // If the activity shows a profile logo view, it becomes the shared element named logo in a
        // scene transition; otherwise the options bundle stays null.
        View transtioningView = this.getActivity().findViewById(R.id.profile_logo_id);
        ActivityOptionsCompat options = null;
        if (transtioningView != null) {
            options = ActivityOptionsCompat.makeSceneTransitionAnimation(this.getActivity(), transtioningView, "logo");
        }

        // A request code of -1 means no result is expected, so startActivity is used; any other
        // code goes through startActivityForResult.
        if (requestCode != -1) {
            if (options != null) {
                optionsBundle = options.toBundle();
            }

            this.startActivityForResult(intent, requestCode, optionsBundle);
        } else {
            if (options != null) {
                optionsBundle = options.toBundle();
            }

            this.startActivity(intent, optionsBundle);
        }

    }

    public void onItemClick(String guideId) {
    }

    public void onLoadFinished(Loader<IViewModelCollection> loader, IViewModelCollection data) {
        // Results that arrive before findViews has run are dropped.
        if (this.mRecyclerView != null) {
            // No data, or a failed load, is treated as a connection failure. An offline loader
            // also clears the list, so stale rows aren't shown.
            if (data == null || data.hasError()) {
                if (loader != null && BaseViewModelLoader.class.isAssignableFrom(loader.getClass()) && ((BaseViewModelLoader) loader).isOfflineLoader()) {
                    this.mRecyclerView.setAdapter(null);
                }

                // A failed page load still clears the pending flag and the spinner, so a later
                // scroll can request the page again.
                if (this.mLoadingNextPage) {
                    this.onPageLoaded();
                }

                this.mConnectionStateViewController.onConnectionFail(0);
            } else {
                List viewModels = data.getViewModels();
                // A collection with a null list, or one not yet loaded, changes nothing here.
                if (viewModels != null && data.isLoaded()) {
                    // The header title is used only when it is non-empty and the host is a
                    // ViewModelActivity, which keeps any title it already has.
                    if (data.getHeader() != null && !TextUtils.isEmpty(data.getHeader().getTitle()) && Utils.isAssignable(this.getActivity(), ViewModelActivity.class)) {
                        ((ViewModelActivity) this.getActivity()).setTitleIfNotAlreadySet(data.getHeader().getTitle());
                    }

                    this.mConnectionStateViewController.onConnectionSuccess();
                    // A pending page goes to the existing adapter together with the collection's
                    // paging data; a normal or refreshed load replaces the adapter, with this
                    // fragment as both listeners.
                    if (this.mLoadingNextPage) {
                        ViewModelAdapter adapter = this.getViewModelAdapter();
                        if (adapter != null) {
                            adapter.setList(viewModels, data.getPaging());
                        }
                        this.onPageLoaded();
                    } else {
                        this.mRecyclerView.setAdapter(new ViewModelAdapter(viewModels, this, this));
                    }

                    // Hook for subclasses, called only after a successful load.
                    this.onDataLoaded(data);
                }
            }
        }
    }

    public void onLoaderReset(Loader<IViewModelCollection> loader) {
    }

    public void onOptionsMenuClick(View anchorView, String optionsMenu) {
    }

    /**
     * A cell's long-press menu: its items are listed, and the chosen one runs its own action.
     */
    public void onOptionsMenu(MenuAction menu, View anchorView) {
        menu.onClick(getActivity(), this, anchorView);
    }

    public void onOptionsMenuItemClick(BaseViewModelAction action) {
    }

    /**
     * A cell's options-menu item was chosen: its button runs its action, then the fragment hears
     * which action it was.
     */
    public void onViewModelItemClick(View view, IViewModelButton button, BaseViewModelAction action) {
        mCurrentButton = button;
        // While the button's click runs, getCurrentButton returns it; the field is cleared before
        // the action callback.
        button.click(this, view);
        mCurrentButton = null;
        onOptionsMenuItemClick(action);
    }

    /** A plain list has no header button. */
    public IViewModelButton getHeaderButton() {
        return null;
    }

    /** The options-menu button whose click is running, or null. */
    public IViewModelButton getCurrentButton() {
        return mCurrentButton;
    }

    public void onPageLoaded() {
        // Ends a page load, allowing loadNextPage to request another page.
        this.mLoadingNextPage = false;
        if (this.mProgressBar != null) {
            this.mProgressBar.setVisibility(8);
        }

    }

    public void onRefresh() {
        // Nothing restarts before the views exist; restartLoader drops the old loader and calls
        // onCreateLoader, which builds a fresh request.
        if (this.mRefreshLayout != null) {
            this.getLoaderManager().restartLoader(this.mLoaderId, null, this);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array is ignored. For request code 100, a first result of 0 reloads the
        // data; any other value on a local-radio URL shows the explanation only when no rationale
        // is to be shown.
        if (grantResults.length != 0) {
            if (requestCode == 100) {
                if (grantResults[0] == 0) {
                    this.reloadData();
                } else if (this.isLocalRadio()) {
                    FragmentActivity activity = this.getActivity();
                    if (activity instanceof TuneInBaseActivity && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                        ((TuneInBaseActivity) activity).showPermissionExplanation(permissions[0], requestCode, true);
                    }
                }
            }

        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // The keys match those read by setUrl(Bundle) and restoreState.
        outState.putString("guide_URL", this.mUrl);
        outState.putInt("loader_id", this.mLoaderId);
        outState.putString("guide_id", this.mGuideId);
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();
        // Runs on every start, so the host activity gets this fragment's ad screen name each time
        // it starts.
        this.updateAdScreenName();
    }

    public void retryConnection(int errorCode) {
        // The error code is unused; a retry goes through the same internet check as a granted
        // permission.
        this.reloadData();
    }

    public void setGuideId(String guideId) {
        this.mGuideId = guideId;
    }

    protected void setUrl(Bundle savedInstanceState) {
        // Only fills an empty URL: it tries the saved state first, else the fragment arguments,
        // and if neither yields one, the launching activity's intent extra under the same key.
        if (TextUtils.isEmpty(this.mUrl)) {
            Bundle savedValues = null;
            if (savedInstanceState != null) {
                savedValues = savedInstanceState;
            } else {
                savedValues = this.getArguments();
            }

            if (savedValues != null) {
                this.mUrl = savedValues.getString("guide_URL");
            }

            if (TextUtils.isEmpty(this.mUrl)) {
                this.mUrl = this.getActivity().getIntent().getStringExtra("guide_URL");
            }

        }
    }

    protected void setUrl(String url) {
        this.mUrl = url;
    }
}
