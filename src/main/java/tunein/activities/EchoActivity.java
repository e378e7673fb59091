package tunein.activities;

import android.content.ContentProviderOperation;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;

import tunein.base.network.INetworkProvider;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.helpers.EchoHelper;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.model.common.Actions;
import tunein.model.common.Echo;
import tunein.model.common.PageDirection;
import tunein.model.common.PageItemInfo;
import tunein.model.common.ProfileGuideItem;
import tunein.model.feed.AbstractFeed;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.EchoRequestFactory;
import tunein.player.EchoInfo;
import tunein.ui.actvities.NavigationDrawerActivity;
import tunein.utils.ContentProviderUtil;

/**
 * The echo thread of an item: the comments posted on the guide id in "key_guide_id", with the
 * EchoInfo in "key_echo_info". The echo feed is stored in the content provider and listed from
 * there, newest first; scrolling to its end loads the next page. A comment typed below the list is
 * posted on the item as an echo.
 */
public class EchoActivity extends NavigationDrawerActivity {
    private static final String LOG_TAG = LogHelper.getTag(EchoActivity.class);
    private static final int ECHO_LOADER_ID = 9003;

    private String mFeedId;
    private EchoInfo mEchoInfo;
    private ProfileGuideItem mGuideItem;
    private SimpleCursorAdapter mAdapter;
    private boolean mIsLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo);
        setupNavigationDrawerForUp();

        // The item's echo feed is named by its feed tag, or by the item itself when it has none.
        mEchoInfo = getIntent().getParcelableExtra("key_echo_info");
        mFeedId = mEchoInfo != null && !TextUtils.isEmpty(mEchoInfo.mFeedTag) ? mEchoInfo.mFeedTag : getIntent().getStringExtra("key_guide_id");

        mAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"echo_author_title", "echo_comment"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView listView = (ListView) findViewById(R.id.echo_list);
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });

        // The echoed item, counting the echoes it had, so that a post stores the count raised by one.
        mGuideItem = new ProfileGuideItem();
        mGuideItem.setGuideId(getIntent().getStringExtra("key_guide_id"));
        mGuideItem.mActions = new Actions();
        mGuideItem.mActions.mEcho = new Echo();
        mGuideItem.mActions.mEcho.echoCount = mEchoInfo != null ? mEchoInfo.getEchoCount() : 0;
        findViewById(R.id.echo_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        getLoaderManager().initLoader(ECHO_LOADER_ID, null, this);
        load(new EchoRequestFactory().buildEchoStreamRequest(mFeedId));
    }

    /**
     * Posts the typed comment through EchoHelper, which sends a signed-out user to the reg wall.
     */
    private void postComment() {
        EditText comment = (EditText) findViewById(R.id.echo_comment);
        if (mEchoInfo == null || TextUtils.isEmpty(comment.getText())) {
            return;
        }
        EchoHelper.echo(mEchoInfo, comment.getText().toString(), mGuideItem, this);
        comment.setText(null);
    }

    /**
     * Loads the page after the stored ones, when the stored paging names one.
     */
    private void loadNextPage() {
        if (mIsLoading) {
            return;
        }
        PageItemInfo paging = PageItemInfo.loadPagingForTable(this, "Feed", mFeedId);
        if (paging == null || TextUtils.isEmpty(paging.mNext)) {
            return;
        }
        load(new EchoRequestFactory().buildPagingEchoStreamRequest(mFeedId, paging.mNext, PageDirection.Next));
    }

    /**
     * One page at a time: the page's rows and paging are stored, and the loader shows them.
     */
    private void load(EchoRequestFactory.EchoStreamRequest request) {
        mIsLoading = true;
        NetworkRequestExecutor.getInstance(this).executeRequest(request, new INetworkProvider.INetworkProviderObserver<ArrayList<ContentProviderOperation>>() {
            @Override
            public void onResponseSuccess(Response<ArrayList<ContentProviderOperation>> response) {
                // Stored rows reach the list through the loader, which ends the load. A page with
                // nothing to store ends it here.
                if (response.getResponseData().isEmpty()) {
                    mIsLoading = false;
                    return;
                }
                ContentProviderUtil.processResponse(response.getResponseData());
            }

            @Override
            public void onResponseError(ErrorInfo errorInfo) {
                LogHelper.d(LOG_TAG, "Echo feed page failed: %s", errorInfo.getErrorMessage());
                mIsLoading = false;
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id != ECHO_LOADER_ID) {
            return super.onCreateLoader(id, args);
        }
        return new CursorLoader(this, AbstractFeed.buildContentUri(), null, "list_id=?", new String[]{mFeedId}, "effective_time DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() != ECHO_LOADER_ID) {
            super.onLoadFinished(loader, cursor);
            return;
        }
        mAdapter.swapCursor(cursor);
        mIsLoading = false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == ECHO_LOADER_ID) {
            mAdapter.swapCursor(null);
        }
        super.onLoaderReset(loader);
    }

    @Override
    protected boolean requiresMiniPlayerFragment() {
        return false;
    }
}
