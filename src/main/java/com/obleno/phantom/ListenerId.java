/*
 * Supplies one listener id per process, cached after the first success. It first asks the Google
 * Play services advertising-id service over a raw binder and uses that id unless the user limits
 * ad tracking. If that fails, it falls back to a random UUID kept in shared preferences, so the id
 * survives restarts. Calls block while waiting for the service connection, so they must come from
 * a background thread.
 */
package com.obleno.phantom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

class ListenerId {

    /**
     * Shared cache of the chosen id; volatile and written only inside the class lock.
     */
    private static volatile String id = null;

    /**
     * Order is cache, then advertising id, then stored UUID; the lock makes concurrent first
     * callers wait for one lookup rather than binding the service twice. A null context returns
     * null without caching, so a later call can still succeed.
     */
    public static String get(Context context) {
        synchronized (ListenerId.class) {
            // Service connection callbacks arrive on the main thread, so waiting here on the main
            // thread would never receive the binder.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new IllegalStateException("Cannot be called from the main thread");
            }

            if (id != null) {
                return id;
            }

            if (context == null) {
                Log.w("ListenerId", "OpenHLS context not set, can't generate listenerId");
                return id;
            }

            // The assignment also caches a non-null advertising id; a null result falls through to
            // the preferences id.
            if ((id = getAdvertisingId(context)) != null) {
                Log.d("ListenerId", String.format("got advertising id: %s", id));
                return id;
            }

            id = getPreferencesId(context);
            Log.d("ListenerId", String.format("got UUID from preferences: %s", id));

            return id;
        }
    }

    /**
     * Returns null on every failure: store package absent, bind refused, ad tracking limited, the
     * 10-second wait running out, or a remote error.
     */
    private static String getAdvertisingId(Context context) {
        try {
            // The lookup throws when the package is not installed, which this treats as no
            // advertising service.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
            return null;
        }

        // The intent is pinned to the Play services package so only that service can answer the
        // bind.
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }

        try {
            AdvertisingInterface adInterface = new AdvertisingInterface(connection.getBinder());
            // A limited-tracking user yields null here, so the caller stores the UUID from
            // preferences instead.
            if (adInterface.isLimitAdTrackingEnabled(true)) {
                return null;
            } else {
                return adInterface.getId();
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every exit after a successful bind, including the limited-tracking and error
            // returns.
            context.unbindService(connection);
        }
    }

    /**
     * Creates the UUID only once; commit writes it synchronously before it is returned, so later
     * runs read the same value from the same file and key.
     */
    private static String getPreferencesId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("PREF_UNIQUE_ID", 0);
        String uniqueId = settings.getString("PREF_UNIQUE_ID", null);

        if (uniqueId == null) {
            uniqueId = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = settings.edit();
            editor.putString("PREF_UNIQUE_ID", uniqueId);
            editor.commit();
        }

        return uniqueId;
    }

    /**
     * Hands the binder from the main-thread callback to the waiting caller thread through a
     * one-slot queue.
     */
    private static final class AdvertisingConnection implements ServiceConnection {

        boolean retrieved = false;
        /**
         * Capacity 1: only the first binder delivered is needed.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue(1);

        /**
         * If interrupted while putting, the binder is dropped and getBinder times out.
         */
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                this.queue.put(service);
            } catch (InterruptedException localInterruptedException) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
        }

        /**
         * Single use: a second call throws, since the queue would already be empty.
         */
        public IBinder getBinder() throws InterruptedException {
            if (this.retrieved)
                throw new IllegalStateException();
            this.retrieved = true;
            // Waits at most 10 seconds; a null result becomes an exception that getAdvertisingId
            // turns into null.
            IBinder binder = this.queue.poll(10, TimeUnit.SECONDS);
            if (binder == null)
                throw new IllegalStateException("Timed out waiting for service connection");
            return binder;
        }
    }

    /**
     * Minimal client proxy that writes the service's interface token and reads replies by hand
     * instead of using a generated stub.
     */
    private static final class AdvertisingInterface implements IInterface {

        private IBinder binder;

        public AdvertisingInterface(IBinder pBinder) {
            binder = pBinder;
        }

        public IBinder asBinder() {
            return binder;
        }

        public String getId() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            String id;

            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                // Synchronous call; reply is only read after transact returns.
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the remote side wrote, before the reply payload is read.
                reply.readException();
                id = reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }

            return id;
        }

        /**
         * The flag is sent as an int, 1 for true and 0 for false; any nonzero int in the reply
         * means tracking is limited.
         */
        public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean limitAdTracking;
            try {
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                data.writeInt(paramBoolean ? 1 : 0);
                binder.transact(2, data, reply, 0);
                reply.readException();
                limitAdTracking = 0 != reply.readInt();
            } finally {
                reply.recycle();
                data.recycle();
            }
            return limitAdTracking;
        }
    }
}
