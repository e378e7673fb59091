/*
 * Base class for screen fragments that supplies default hooks, a broadcast receiver registered for
 * the view's lifetime, list setup and a full-screen background helper. onActivityCreated registers
 * a receiver for library, username and recents actions; username changes reach onUserNameChanged,
 * or restart the home activity when the username is empty, and the other actions reach
 * onServiceNotification. onDestroyView unregisters it. initListView routes clicks through
 * ListViewEx.translatePosition to onListItemClick and fills the list through initListAdapter, and
 * onStart reports the screen to the analytics tracker on every start.
 */
package tunein.ui.actvities.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import tunein.analytics.GATrackableScreen;
import tunein.analytics.GATracker;
import tunein.authentication.AccountSettings;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.library.opml.GroupAdapter;
import tunein.library.opml.OpmlGroupAdapter;
import tunein.log.LogHelper;
import tunein.ui.actvities.HomeActivity;

import utility.ListViewEx;

public abstract class BaseFragment extends Fragment implements GATrackableScreen {

    private static final String LOG_TAG = LogHelper.getTag(BaseFragment.class);

    protected BroadcastReceiver broadcastReceiver;
    protected Context ctx;
    /**
     * Shared tracker instance used by onStart to report this screen each time it starts.
     */
    GATracker gaTracker = GATracker.getInstance();

    /**
     * Default hooks for subclasses to override: the boolean ones return false and the focus lookup
     * returns 0 unless a subclass changes them.
     */
    public boolean goBack() {
        return false;
    }

    public void onTimer() {
    }

    public boolean onDoubleActivation() {
        return false;
    }

    public int getFocusIdForDPAD() {
        return 0;
    }

    public int getNowPlayingFocusIdForDPAD() {
        return R.id.now_playing_dpad_assistant;
    }

    public boolean isNestedState() {
        return false;
    }

    protected View fragmentView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configureBroadcastReceiver(getActivity());
    }

    /**
     * Stores the context so onDestroyView unregisters from the same one the receiver was
     * registered with.
     */
    protected void configureBroadcastReceiver(Context context) {
        ctx = context;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts arriving after the fragment is detached are ignored.
                if (!isDetached()) {
                    String action = intent.getAction();
                    if (action.equals("updateUsername")) {
                        Activity activity = getActivity();
                        String userName = AccountSettings.getUsername();
                        // An empty username sets the reg-wall flag; a running HomeActivity host is
                        // then finished and a new HomeActivity started, and onUserNameChanged is
                        // skipped.
                        if (TextUtils.isEmpty(userName)) {
                            Globals.setShowRegWallDueToLogout(true);
                            if (activity != null && !activity.isFinishing()) {
                                if (activity instanceof HomeActivity) {
                                    activity.finish();
                                    Intent startupIntent;
                                    startupIntent = new Intent(TuneIn.get(), HomeActivity.class);
                                    startActivity(startupIntent);
                                    return;
                                }
                            }
                        }
                        onUserNameChanged();
                    } else {
                        onServiceNotification(action);
                    }
                }
            }

        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("updateLibrary");
        intentFilter.addAction("updateUsername");
        intentFilter.addAction("updateRecents");
        // From Android 13 (TIRAMISU) a dynamic receiver must declare an export flag;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ctx.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters once and clears the field, so a repeat onDestroyView does nothing.
        if (broadcastReceiver != null) {
            ctx.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * Does nothing for a null list view. Click positions are translated before reaching
     * onListItemClick, and pull-to-refresh is switched off here.
     */
    protected void initListView(ListViewEx listView, List<GroupAdapter.Item> items, boolean enablePullToRefresh) {
        if (listView != null) {
            listView.setBlack(false); // set theme
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final int translatedPosition = ListViewEx.translatePosition(position, parent);
                    onListItemClick(translatedPosition);
                }
            });
            registerForContextMenu(listView);
            listView.enablePullToRefresh(false, false);

            initListAdapter(listView, items, enablePullToRefresh);
        }
    }

    /**
     * With null items no adapter is set, so the list keeps any adapter it already had; otherwise
     * focusability follows whether the adapter has an enabled item.
     */
    protected void initListAdapter(ListViewEx listView, List<GroupAdapter.Item> items, boolean enablePullToRefresh) {
        if (listView != null) {
            GroupAdapter adapter = null;
            if (items != null) {
                adapter = new OpmlGroupAdapter();
                adapter.setItems(items);
            }
            // init adapter
            if (adapter != null) {
                listView.setFocusable(adapter.findEnabledItem());
                listView.setAdapter(adapter);
            }
        }
    }

    // override to handle list item clicks
    protected void onListItemClick(int position) {
    }

    protected void onServiceNotification(String notification) {
    }

    protected void onUserNameChanged() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen reports it again; the screen name
        // defaults to null.
        gaTracker.trackScreen(this);
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    /**
     * Scales the regwall image to cover the full display size, center-cropping it, and sets the
     * result as the window background.
     */
    public void setBackground() {
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.regwall_static_image);
        DisplayMetrics metrics = new DisplayMetrics();

        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        // scaleCenterCrop takes height before width, matching the order passed here.
        Bitmap bitmap = scaleCenterCrop(image, height, width);
        getActivity().getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Example: a 100x50 source into 200x200 gives xScale 2 and yScale 4, so scale is 4 and the
        // image becomes 400x200.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Continuing the example, left = (200 - 400) / 2 = -100 and top = 0, so 100 px are cut
        // from each side.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        // The destination takes the source bitmap's config; parts of targetRect outside the new
        // size are clipped by the canvas.
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }
}
