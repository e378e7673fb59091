/*
 * Edits the profile whose rows have parent id "me". Loader 9002 turns the first stored row into a
 * JSON guide item plus a following-public flag for EditProfileFragment, while a network request's
 * operations go through ContentProviderUtil. The password editor sits on the back stack, so back
 * and up pop it first, else clean up the editor and finish. An "updateUsername" broadcast finishes
 * the activity.
 */
package tunein.activities;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.google.gson.Gson;

import java.util.ArrayList;

import tunein.base.network.INetworkProvider;
import tunein.base.network.request.BaseRequest;
import tunein.base.network.response.ErrorInfo;
import tunein.base.network.response.Response;
import tunein.fragments.profile.EditPasswordFragment;
import tunein.fragments.profile.EditProfileFragment;
import tunein.library.R;
import tunein.model.common.ProfileGuideItem;
import tunein.model.profile.properties.Profile;
import tunein.network.NetworkRequestExecutor;
import tunein.network.requestfactory.ProfileRequestFactory;
import tunein.ui.actvities.NavigationDrawerActivity;
import tunein.utils.ContentProviderUtil;

public class EditProfileActivity extends NavigationDrawerActivity implements LoaderManager.LoaderCallbacks<Cursor>, EditProfileFragment.EditProfileListener {
    public static final String LOG_TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Any "updateUsername" broadcast closes the screen; the isFinishing check avoids a second
     * finish call.
     */
    private BroadcastReceiver mLogoutReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!EditProfileActivity.this.isFinishing()) {
                EditProfileActivity.this.finish();
            }
        }
    };
    /**
     * Username passed to the password editor; null until the first profile row loads, taken from
     * the guide item's subtitle.
     */
    private String mUserName = null;

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        // The password editor was pushed with a back stack entry, so popping it brings the profile
        // editor back instead of leaving.
        if (fragmentManager.findFragmentByTag("EditPasswordFragment") != null) {
            fragmentManager.popBackStack();
        } else {

            Fragment fragmant = fragmentManager.findFragmentByTag("EditProfileFragment");
            if (fragmant != null) {
                EditProfileFragment editProfileFragment = (EditProfileFragment)fragmant;
                editProfileFragment.cleanUp();
            }

            finish();
        }

    }

    @Override
    public void onClickPasswordField() {
        Fragment fragment = new EditPasswordFragment();
        Bundle bundle = new Bundle();
        // mUserName is read at click time, so it is null if no profile row has loaded yet.
        bundle.putString("username", mUserName);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.edit_profile_container, fragment, "EditPasswordFragment");
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_profile);
        // Loader 9002 reads stored profile rows at once, so the editor can fill from them before
        // the request below returns.
        getLoaderManager().initLoader(9002, null, this);
        BaseRequest request = new ProfileRequestFactory().buildNonViewModelProfileRequest("me", null, true, false);
        NetworkRequestExecutor.getInstance(getApplicationContext()).executeRequest(request, new INetworkProvider.INetworkProviderObserver<ArrayList<ContentProviderOperation>>() {
            // Errors are ignored; the screen keeps whatever the loader delivered.
            public void onResponseError(ErrorInfo errorInfo) {
            }

            public void onResponseSuccess(Response<ArrayList<ContentProviderOperation>> response) {
                ContentProviderUtil.processResponse(response.getResponseData());
            }
        });
        setupNavigationDrawerForUp();
        // From Android 13 a receiver export flag is accepted; NOT_EXPORTED limits delivery to
        // broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.mLogoutReciever, new IntentFilter("updateUsername"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.mLogoutReciever, new IntentFilter("updateUsername"));
        }
    }

    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        switch (loaderId) {
            default:
                return super.onCreateLoader(loaderId, bundle);
            case 9002:
                // Selects profile rows whose parent_id is "me", with all columns and default
                // order.
                return new CursorLoader(this, Profile.buildContentUri(), null, "ProfileProperties.parent_id=?", new String[]{"me"}, null);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it registered would leak the receiver
        // past the activity.
        unregisterReceiver(this.mLogoutReciever);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            default:
                super.onLoadFinished(loader, cursor);
                return;
            case 9002:
                // A null or empty cursor leaves the container as it is; only the first row is
                // read.
                if (cursor != null && cursor.moveToFirst()) {
                    ProfileGuideItem profileInfo = new ProfileGuideItem();
                    profileInfo.fromCursor(cursor);

                    Profile profile = new Profile();
                    profile.fromCursor(cursor);
                    // Clearing the schedule action keeps it out of the JSON below and out of the
                    // equality check against the shown editor.
                    profileInfo.mActions.scheduleAction = null;

                    Fragment fragment = new EditProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("guideItem", new Gson().toJson(profileInfo));
                    bundle.putBoolean("isFollowingPublic", profile.isFollowingPublic);
                    // Set before the early return, so a password editor opened afterwards gets the
                    // newest username even when the current editor is kept.
                    this.mUserName = profileInfo.getSubtitle();
                    fragment.setArguments(bundle);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // The password editor, or an editor built from the same rows, is kept, so a
                    // reload only refreshes the username; changed rows replace the editor.
                    Fragment shown = fragmentManager.findFragmentById(R.id.edit_profile_container);
                    // Example: a reload with unchanged rows yields the identical JSON string and
                    // flag, so nothing is replaced; a changed name changes the JSON and a new
                    // editor is committed.
                    if (shown instanceof EditPasswordFragment || shown != null
                            && bundle.getString("guideItem").equals(shown.getArguments().getString("guideItem"))
                            && profile.isFollowingPublic == shown.getArguments().getBoolean("isFollowingPublic")) {
                        return;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Replace rather than add, and no back stack entry, so back finishes the
                    // activity.
                    transaction.replace(R.id.edit_profile_container, fragment, "EditProfileFragment");
                    // Loader results can arrive after state is saved, where commit would throw
                    // IllegalStateException; this commit may be lost instead.
                    transaction.commitAllowingStateLoss();
                    return;
                }
        }
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            default:
                return super.onOptionsItemSelected(menuItem);
            // Up goes through onBackPressed, so it pops the password editor or cleans up and
            // finishes just like back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
    }

    protected boolean requiresMiniPlayerFragment() {
        return false;
    }
}
