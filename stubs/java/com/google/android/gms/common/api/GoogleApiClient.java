/**
 * Stand-in for Google Play services' GoogleApiClient: connecting always succeeds on the main
 * thread; an auto-managed client connects as soon as it is built and keeps its activity (the App
 * Invites stand-in reads the invitation from that activity's intent).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final String mAccountName;
    private final FragmentActivity mAutoManageActivity;
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mConnectionCallbacks = builder.mConnectionCallbacks;
        mAccountName = builder.mAccountName;
        mAutoManageActivity = builder.mAutoManageActivity;
    }

    /** Stand-in only: the activity an auto-managed client was built for, or null. */
    public FragmentActivity getAutoManageActivity() {
        return mAutoManageActivity;
    }

    /** The account the client was built for, or null when none was set. */
    public String getAccountName() {
        return mAccountName;
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : new ArrayList<>(mConnectionCallbacks)) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * Does nothing in this stub. In Play services this call disconnects the client and ends the
     * activity's management of it.
     */
    public void stopAutoManage(FragmentActivity activity) {
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private String mAccountName;
        private FragmentActivity mAutoManageActivity;

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks.add(callbacks);
            return this;
        }

        /**
         * The listener is dropped and never called, so a caller relying on it to learn of failures
         * hears nothing.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder setAccountName(String accountName) {
            mAccountName = accountName;
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            mAutoManageActivity = activity;
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return enableAutoManage(activity, 0, listener);
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(this);
            // An auto-managed client connects as soon as it is built, not when its activity starts
            // as in Play services, and it is never disconnected when the activity stops.
            if (mAutoManageActivity != null) {
                client.connect();
            }
            return client;
        }
    }
}
