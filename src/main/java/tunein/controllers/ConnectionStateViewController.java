/*
 * Switches a screen's loading, content and no-connection views between three states driven by the
 * host's connection lifecycle: start, success and failure. A Builder collects the views, any of
 * which may be null and is then skipped. On failure, the host's isContentLoaded answer picks
 * either a small banner over already loaded content or a full-screen message with a retry button.
 * The failure's request code is kept, so a click on the banner or the retry button passes it back
 * to retryConnection.
 */
package tunein.controllers;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ConnectionStateViewController implements View.OnClickListener {
    private final View mNoConnectionMessageBanner;
    private final View mNoConnectionMessageFullScreen;
    private final View mProgressBar;
    private final View mToggledView;
    private final View mRetryButton;
    private final SwipeRefreshLayout mSwipeRefreshLayout;

    private final ConnectionStateViewHost mViewHost;

    /**
     * Set by onConnectionFail and handed back to the host on click.
     */
    private int mRequestCode = -1;
    private String mNoConnectionText;
    private TextView mNoConnectionTextView;

    private ConnectionStateViewController(Builder builder) {
        mViewHost = builder.mViewHost;
        mProgressBar = builder.mProgressBar;
        mNoConnectionMessageBanner = builder.mNoConnectionMessageBanner;
        mNoConnectionMessageFullScreen = builder.mNoConnectionMessageFullScreen;
        mNoConnectionTextView = builder.mNoConnectionTextView;
        mNoConnectionText = builder.mNoConnectionText;
        mRetryButton = builder.mRetryButton;
        mToggledView = builder.mToggledView;
        mSwipeRefreshLayout = builder.mSwipeRefreshLayout;
    }

    /**
     * Hiding also removes any click listener, so hidden views stop triggering retries.
     */
    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
            view.setOnClickListener(null);
        }
    }

    private void setOnClickListener(View view) {
        if(view != null) {
            view.setOnClickListener(this);
        }
    }

    private void setRefreshing(SwipeRefreshLayout swipeRefreshLayout, boolean isRefreshing) {
        if(swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    /**
     * Leaves the view's existing text in place when no custom text was supplied.
     */
    private void setTextView() {
        if (mNoConnectionTextView != null && !TextUtils.isEmpty(mNoConnectionText)) {
            mNoConnectionTextView.setText(mNoConnectionText);
        }
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view registered with this listener retries the last failed request using its stored
        // code.
        mViewHost.retryConnection(mRequestCode);
    }

    /**
     * Example: with content already loaded, the banner is shown and clickable and the full-screen
     * views are hidden. With nothing loaded, the full-screen message, text and retry button are
     * shown, the retry button is clickable and the banner is hidden. The progress indicators and
     * toggled content are hidden in both cases.
     */
    public void onConnectionFail(int requestCode) {
        mRequestCode = requestCode;

        hideView(mProgressBar);
        setRefreshing(mSwipeRefreshLayout, false);
        hideView(mToggledView);

        if (mViewHost.isContentLoaded()) {
            showView(mNoConnectionMessageBanner);
            setOnClickListener(mNoConnectionMessageBanner);

            hideView(mNoConnectionMessageFullScreen);
            hideView(mNoConnectionTextView);
            hideView(mRetryButton);
        } else {
            showView(mNoConnectionMessageFullScreen);
            setTextView();
            showView(mNoConnectionTextView);
            showView(mRetryButton);
            setOnClickListener(mRetryButton);

            hideView(mNoConnectionMessageBanner);
        }
    }

    /**
     * Uses the swipe-refresh spinner when one was given and falls back to the progress bar
     * otherwise, then hides the content and every failure view.
     */
    public void onConnectionStart() {
        if(mSwipeRefreshLayout != null) {
            setRefreshing(mSwipeRefreshLayout, true);
        } else {
            showView(mProgressBar);
        }

        hideView(mToggledView);
        hideView(mNoConnectionMessageBanner);
        hideView(mNoConnectionMessageFullScreen);
        hideView(mNoConnectionTextView);
        hideView(mRetryButton);
    }

    /**
     * Stops both loading indicators, hides all failure views and reveals the toggled content.
     */
    public void onConnectionSuccess() {
        hideView(mProgressBar);
        setRefreshing(mSwipeRefreshLayout, false);
        showView(mToggledView);
        hideView(mNoConnectionMessageBanner);
        hideView(mNoConnectionMessageFullScreen);
        hideView(mNoConnectionTextView);
        hideView(mRetryButton);
    }

    /**
     * Only the host is required; views left unset stay null and every state change skips them.
     */
    public static class Builder {
        private final ConnectionStateViewHost mViewHost;
        private View mProgressBar;
        private View mNoConnectionMessageBanner;
        private View mNoConnectionMessageFullScreen;
        private String mNoConnectionText;
        private TextView mNoConnectionTextView;
        private View mRetryButton;
        private View mToggledView;
        private SwipeRefreshLayout mSwipeRefreshLayout;

        public Builder(ConnectionStateViewHost viewHost) {
            mViewHost = viewHost;
        }

        public ConnectionStateViewController build() {
            return new ConnectionStateViewController(this);
        }

        public Builder noConnectionMessageBanner(View view) {
            mNoConnectionMessageBanner = view;
            return this;
        }

        public Builder noConnectionMessageFullScreen(View view) {
            mNoConnectionMessageFullScreen = view;
            return this;
        }

        public Builder noConnectionText(String text) {
            mNoConnectionText = text;
            return this;
        }

        public Builder noConnectionTextView(TextView textView) {
            mNoConnectionTextView = textView;
            return this;
        }

        public Builder progressBar(View view) {
            mProgressBar = view;
            return this;
        }

        public Builder retryButton(View view) {
            mRetryButton = view;
            return this;
        }

        public Builder swipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
            mSwipeRefreshLayout = swipeRefreshLayout;
            return this;
        }

        public Builder toggledView(View view) {
            mToggledView = view;
            return this;
        }
    }

    /**
     * Implemented by the screen: isContentLoaded chooses banner or full-screen on failure, and
     * retryConnection receives the stored request code.
     */
    public interface ConnectionStateViewHost {
        boolean isContentLoaded();
        void retryConnection(int requestCode);
    }
}
