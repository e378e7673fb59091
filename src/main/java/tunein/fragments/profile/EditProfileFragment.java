/*
 * Lets the user edit their profile name, following-list privacy, profile photo and cover photo,
 * then uploads the changes in one multipart request to the "/profiles/me" endpoint. Images picked
 * from a content URI or taken with the camera arrive in onActivityResult; updateImageView then
 * copies, downsamples and EXIF-rotates them on a background task and keeps them as in-memory
 * bitmaps. Those bitmaps, the camera path and any decoding still in progress are put into saved
 * state so a recreated screen can restore or restart them. On save, name and privacy are sent only
 * when they differ from the values passed in the arguments, and each pending photo is first
 * written to a temporary JPEG. A successful response updates AccountSettings and the local content
 * provider, then finishes the activity with a "didUpdate" result, while cleanUp releases the
 * dialog and temporary files.
 */
package tunein.fragments.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import tunein.analytics.CrashReporter;
import tunein.authentication.AccountSettings;
import tunein.base.network.util.VolleyImageLoader;
import tunein.base.views.ProfileImageView;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.opml.Opml;
import tunein.model.common.ProfileGuideItem;
import tunein.model.profile.Profile;
import tunein.model.profile.ProfileItem;
import tunein.network.MultiPartRequest;
import tunein.ui.actvities.fragments.BaseFragment;
import tunein.ui.helpers.UIUtils;

import utility.Utils;

/**
 * Registers itself as the listener of the upload request, so the server's answer arrives in
 * onResponse or onError.
 */
public class EditProfileFragment extends BaseFragment implements tunein.network.ResponseListener
{
    private static final String LOG_TAG = EditProfileFragment.class.getSimpleName();
    private ImageView mCoverPhoto;
    private EditProfileListener mProfileListener;
    /**
     * Returned to the caller as the "didUpdate" extra; set to true only after a successful
     * response.
     */
    private boolean mDidUpdate;
    private EditText mNameField;
    /**
     * The privacy value the server currently holds, taken from the arguments and refreshed after a
     * save; the privacy parameter is sent only when the radio choice differs from it.
     */
    private boolean mFollowingListPublic;
    private ProfileImageView mProfilePhoto;
    /**
     * Camera output path returned by the photo dialog; onActivityResult uses it when the result
     * intent carries no data URI.
     */
    private String mTempPhotoPath;
    private ProfileGuideItem mGuideItem;
    private RadioGroup mPrivacyGroup;
    /**
     * Static so an upload outlives a recreated fragment instance; onActivityCreated reattaches the
     * new instance as listener, and cleanUp clears it only once no upload is running.
     */
    private static MultiPartRequest mUploadRequest = null;
    /**
     * Paths of the temporary files this screen created, both upload JPEGs and copies of picked
     * images; cleanUp deletes each one.
     */
    private List<String> mTempFiles;
    /**
     * Decoded images not yet uploaded; a non-null value means a pending photo change and is sent
     * on save.
     */
    private Bitmap mUpdatedCover;
    private Bitmap mUpdatedProfile;
    private ProgressDialog mProgressDialog;
    /**
     * The image being decoded (request code, uri, camera flag), kept until its task ends so that
     * a screen recreated meanwhile decodes it again.
     */
    private Bundle mDecodingImage;
    private VolleyImageLoader mImageLoader;

    public EditProfileFragment()
    {
        mTempFiles = new ArrayList<String>();
        mFollowingListPublic = true;
        mTempPhotoPath = null;
        mProgressDialog = null;
        mProfileListener = null;
        mDidUpdate = false;
        mUpdatedCover = null;
        mUpdatedProfile = null;
    }

    /**
     * Works out the MIME type from the file's extension; when the extension is unknown or has no
     * mapping, the file is left out of the request and only a log entry is written.
     */
    private void addPhotoUpload(MultiPartRequest request, String paramName, String photoFile)
    {
        String extension = MimeTypeMap.getFileExtensionFromUrl(photoFile);
        String mt = null;

        if (extension != null)
        {
            mt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        if (mt != null)
        {
            request.addPostFileUpload(paramName, mt, photoFile);
        }
        else
        {
            Log.e(LOG_TAG, "Unknown file type: " + photoFile);
        }
    }

    /**
     * Returns the smallest power of two that brings both dimensions within the bounds, using
     * integer division. Example: 4000x3000 with 500x500 tries 1, 2 and 4 (1000 > 500), then stops
     * at 8, because 4000/8 = 500 and 3000/8 = 375. Images already within bounds, or whose bounds
     * decode failed (negative out sizes), get 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {
            // Calculate the smallest inSampleSize value that is a power of 2 and brings both
            // height and width down to at most the requested height and width.
            while ((height / inSampleSize) > reqHeight || (width / inSampleSize) > reqWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Copies until read returns -1, then closes both streams in every case. Errors while closing
     * are swallowed, but a read or write error still propagates after the streams are closed.
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException
    {
        try
        {
            final byte[] buffer = new byte[8192];

            for (;;)
            {
                int count = is.read(buffer);
                if (count < 0)
                {
                    break;
                }

                os.write(buffer, 0, count);
            }
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            {
                // Ignore
            }

            try
            {
                os.close();
            }
            catch (IOException e)
            {
                // Ignore
            }
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 80 into a new temp file and records the path for
     * cleanUp. It returns null for a null bitmap or when the file cannot be created or opened.
     */
    private String createFilePath(Bitmap bitmapToUpload)
    {
        if (bitmapToUpload == null)
            return null;

        String tempFilePath = null;

        try
        {
            File tempFile = UIUtils.createTempImageFile();

            FileOutputStream fOut = new FileOutputStream(tempFile);
            bitmapToUpload.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

            tempFilePath = tempFile.getAbsolutePath();
            mTempFiles.add(tempFilePath);

            fOut.close();
        }
        catch (IOException error)
        {
            Log.e(LOG_TAG, "Error saving resized photo: " + error.getMessage(), error);
        }

        return tempFilePath;
    }

    /**
     * True only when the public button is checked; a private choice and no selection (-1) both
     * give false.
     */
    private boolean isFollowingListPublicSelected()
    {
        if (mPrivacyGroup.getCheckedRadioButtonId() == R.id.profile_following_public)
        {
            return true;
        }

        return false;
    }

    /**
     * Only the three pure rotations are handled; mirrored orientations and the default leave the
     * matrix untouched. An unreadable EXIF block is reported and the image is still decoded, just
     * not rotated.
     */
    private Bitmap resizeFileAndRotate(File imageFile, int imageMaxSize)
    {
        boolean rotate = false;
        Bitmap orgBitmap;
        Bitmap rotatedBitmap;
        ExifInterface exif;
        Matrix matrix = new Matrix();

        try
        {
            exif = new ExifInterface(imageFile.getPath());
            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (rotation)
            {
                case ExifInterface.ORIENTATION_ROTATE_270:
                {
                    rotate = true;
                    matrix.postRotate(270);
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_180:
                {
                    rotate = true;
                    matrix.postRotate(180);
                    break;
                }

                case ExifInterface.ORIENTATION_ROTATE_90:
                {
                    rotate = true;
                    matrix.postRotate(90);
                    break;
                }
            }
        }
        catch (IOException e)
        {
            CrashReporter.logException(e);
        }

        // The file is downsampled first, so the rotation works on the small bitmap rather than the
        // full-size image.
        orgBitmap = decodeFile(imageFile.getPath(), imageMaxSize);
        if (rotate)
        {
            // Applying the matrix with filtering creates a new bitmap; for 90 and 270 degrees its
            // width and height are swapped.
            rotatedBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight(), matrix,
                true);
        }
        else
        {
            rotatedBitmap = orgBitmap;
        }

        return rotatedBitmap;
    }

    /**
     * Each save replaces the shared request. A changed but empty name shows a toast and blocks
     * every other field, so nothing is sent. Whitespace is not trimmed, so a name of only spaces
     * passes the empty check. When nothing differs, no request is sent and no dialog appears.
     */
    private void saveProfile()
    {
        if (mGuideItem != null)
        {
            mUploadRequest = new MultiPartRequest(Opml.getCorrectUrlImpl((Globals.getFMBaseURL() + "/profiles/me"), false, false),
                this);

            boolean changeMade = false;
            boolean invalidName = false;
            String errorMessage = null;

            if (!mNameField.getText()
                .toString()
                .equals(mGuideItem.getTitle()))
            {
                if (TextUtils.isEmpty(mNameField.getText()
                    .toString()))
                {
                    invalidName = true;
                    errorMessage = getActivity().getString(R.string.profile_edit_error_empty_name);
                }
                else
                {
                    changeMade = true;
                    mUploadRequest.addPostParam("Name", mNameField.getText()
                        .toString());
                }
            }

            if (!invalidName && mUpdatedProfile != null)
            {
                // Photos become files only at save time; until then they exist only as the
                // retained bitmaps.
                String filePath = createFilePath(mUpdatedProfile);
                if (filePath != null)
                {
                    addPhotoUpload(mUploadRequest, "LogoPicture", filePath);
                    changeMade = true;
                }
            }

            if (!invalidName && mUpdatedCover != null)
            {
                String filePath = createFilePath(mUpdatedCover);
                if (filePath != null)
                {
                    addPhotoUpload(mUploadRequest, "BannerPicture", filePath);
                    changeMade = true;
                }
            }

            // The privacy setting is only sent when a button in the group is selected.

            if (!invalidName && mPrivacyGroup.getCheckedRadioButtonId() >= 0 &&
                isFollowingListPublicSelected() != mFollowingListPublic)
            {
                // Concatenation sends the boolean as the text "true" or "false".
                mUploadRequest.addPostParam("IsFollowingListPublic", isFollowingListPublicSelected() + "");
                changeMade = true;
            }

            if (invalidName)
            {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
                    .show();
            }
            else if (changeMade)
            {
                // Indeterminate and not cancelable, so it stays until onResponse, onError or
                // cleanUp dismisses it.
                mProgressDialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.profile_save_title),
                    getActivity().getString(R.string.please_wait),
                    true,
                    false);

                mUploadRequest.doRequest();
            }
        }
    }

    /**
     * RESULT_OK is always used; callers tell a real change by the boolean extra, not by the result
     * code.
     */
    private void setResultCodeAndFinishActivity()
    {
        Intent intent = new Intent();

        intent.putExtra("didUpdate", mDidUpdate);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Request code 8734 targets the profile view and 8735 the cover view; any other code or a null
     * URI does nothing. Views are found through the activity, so this only works after the layout
     * is attached.
     */
    private void updateImageView(final int requestCode, final String uriString, final boolean useCameraUri)
    {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing())
            return;

        final ImageView changingView;

        switch (requestCode)
        {
            // Profile photo request
            case 8734:
                changingView = (ProfileImageView)activity.findViewById(R.id.profile_replaceable_image_holder);
                break;

            // Cover photo request
            case 8735:
                changingView = (ImageView)activity.findViewById(R.id.profile_cover_replaceable_image_holder);
                break;

            default:
                changingView = null;
                break;
        }

        if (uriString == null || changingView == null)
            return;

        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.guide_loading));
        progress.show();

        // Recorded before the task starts so onSaveInstanceState can carry it over if the screen
        // is recreated mid-decode.
        mDecodingImage = new Bundle();
        mDecodingImage.putInt("requestCode", requestCode);
        mDecodingImage.putString("uri", uriString);
        mDecodingImage.putBoolean("camera", useCameraUri);
        new AsyncTask<Void, Void, Bitmap>()
        {
            String mCopiedFilePath;

            @Override
            protected Bitmap doInBackground(Void... voids)
            {
                // The single dimension bounds both width and height when downsampling.
                int maxSize = activity.getResources().getDimensionPixelSize(R.dimen.profile_image);

                try
                {
                    File imageFile;

                    if (useCameraUri)
                    {
                        // Camera results are file URIs, so their path names the file directly;
                        // gallery results go through the content resolver instead.
                        imageFile = new File(Uri.parse(uriString)
                            .getPath());
                    }
                    else
                    {
                        // Copy the picked image into a temp file so it can be decoded and rotated
                        imageFile = UIUtils.createTempImageFile();
                        mCopiedFilePath = imageFile.getAbsolutePath();
                        copyStream(activity.getContentResolver()
                            .openInputStream(Uri.parse(uriString)), new FileOutputStream(imageFile));
                    }

                    return resizeFileAndRotate(imageFile, maxSize);
                }
                catch (IOException error)
                {
                    Log.e(LOG_TAG, "Error loading photo: " + error.getMessage(), error);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap importedImage)
            {
                if (mCopiedFilePath != null)
                    mTempFiles.add(mCopiedFilePath);

                // The screen was recreated meanwhile and decodes the image again; this one's
                // dialog went with its activity.
                if (getActivity() != activity)
                {
                    UIUtils.deleteTempImageFile(mCopiedFilePath);
                    return;
                }

                // Clearing this marks decoding as finished, so a later save no longer schedules it
                // again.
                mDecodingImage = null;

                if (importedImage != null)
                {
                    // Only 8734 and 8735 reach this point, because other codes returned before the
                    // task started.
                    if (requestCode == 8734)
                        mUpdatedProfile = importedImage;
                    else
                        mUpdatedCover = importedImage;

                    changingView.setImageBitmap(importedImage);
                }

                // The camera file is deleted once the screen's task ends, whether or not decoding
                // succeeded; from here on the image lives only as the in-memory bitmap.
                if (useCameraUri)
                    UIUtils.deletePublicImageFile(uriString);

                // Dismisses the dialog created for this activity; in the stale case that dialog
                // went away with the old activity.
                progress.dismiss();
            }
        }.execute();
    }

    /**
     * Shows bitmaps kept across recreation without decoding again, using the same
     * request-code-to-view mapping as updateImageView.
     */
    private void updateImageViewsWithBitmapsAfterRestoreState(final int requestCode, Bitmap imageBitmap)
    {
        final Activity activity = getActivity();

        if (activity == null || activity.isFinishing())
            return;

        final ImageView changingView;

        switch (requestCode)
        {
            // Profile photo request
            case 8734:
                changingView = (ProfileImageView)activity.findViewById(R.id.profile_replaceable_image_holder);
                break;

            // Cover photo request
            case 8735:
                changingView = (ImageView)activity.findViewById(R.id.profile_cover_replaceable_image_holder);
                break;

            default:
                changingView = null;
                break;
        }

        if (changingView != null)
        {
            changingView.setImageBitmap(imageBitmap);
        }
    }

    /**
     * Parses the server's profile JSON and updates the cached account name and images. It then
     * builds two updates keyed by the returned guide id: the profile properties rows matched by
     * parent_id and the guide item row matched by guide_id. Both are applied in one background
     * batch.
     */
    private void updateProfileContent(String responseString)
    {
        Gson gson = new Gson();
        Profile resultProfile = gson.fromJson(responseString, Profile.class);
        ProfileItem profileItem = resultProfile.getItem();
        AccountSettings.setDisplayName(profileItem.mTitle);
        AccountSettings.setProfileImage(profileItem.mImageUrl);
        AccountSettings.setHeaderImage(profileItem.mBannerImageUrl);

        ArrayList<ContentProviderOperation> profileUpdates = new ArrayList<ContentProviderOperation>();
        String parentId = profileItem.getGuideId();
        // The parent id is copied onto the properties before their content values are read, so the
        // written row keeps its link to the guide item.
        profileItem.getProperties().profile.setParentGuideId(parentId);
        ContentProviderOperation.Builder profilePropertyBuilder = ContentProviderOperation.newUpdate(
            tunein.model.profile.properties.Profile.buildContentUri()).withSelection(
            "parent_id=?",
            new String[] { parentId }).withValues(profileItem.getProperties().profile.getContentValues());
        profileUpdates.add(profilePropertyBuilder.build());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mGuideItem.getContentUri())
            .withSelection("guide_id=?", new String[] { parentId })
            .withValues(profileItem.getContentValues());
        profileUpdates.add(builder.build());
        EditProfileFragment.UpdateProfileContentTask updateTask = new EditProfileFragment.UpdateProfileContentTask(profileUpdates,
            this);
        updateTask.execute();
    }

    /**
     * Loads the server's current photo URLs with placeholders; onActivityCreated calls this before
     * it applies any retained edited bitmaps.
     */
    private void updateProfilePhotoViews()
    {
        mProfilePhoto.setTag(tunein.base.R.id.saveForOffline,
            true);
        mCoverPhoto.setTag(tunein.base.R.id.saveForOffline,
            true);
        mImageLoader.loadImageWithVolley(mProfilePhoto,
            mGuideItem.mImageUrl,
            R.drawable.profile_placeholder);

        mImageLoader.loadImageWithVolley(mCoverPhoto,
            mGuideItem.mBannerImageUrl,
            R.drawable.cover_placeholder);
    }

    /**
     * Safe to call more than once. The temp file list is not emptied, so a later call passes the
     * same paths to delete again.
     */
    public void cleanUp()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        for (String bitmapFile : mTempFiles)
        {
            UIUtils.deleteTempImageFile(bitmapFile);
        }

        // The upload request is only reset when it is NOT currently in progress.

        if (mUploadRequest != null && !mUploadRequest.isUploadInProgress())
        {
            mUploadRequest = null;
        }
    }

    /**
     * Two passes: the first reads only the bounds, and the second decodes with the computed sample
     * size. The result stays within requestedSize on both sides, but is not scaled to exactly that
     * size.
     */
    public Bitmap decodeFile(String imagePath, int requestedSize)
    {
        Bitmap resultBitmap;
        BitmapFactory.Options options;

        // Decode image size
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath,
            options);
        options.inSampleSize = calculateInSampleSize(options,
            requestedSize,
            requestedSize);
        options.inJustDecodeBounds = false;
        resultBitmap = BitmapFactory.decodeFile(imagePath,
            options);

        return resultBitmap;
    }

    /**
     * The order matters. The static request is reattached first so a running upload gets its
     * dialog back, and views are bound before the retained bitmaps are applied. Resuming an
     * unfinished decode comes last, because updateImageView finds those views through the
     * activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setTitle(getActivity().getString(R.string.profile_edit_title));
        }

        // A request that finished while no fragment was attached is still held here, and only the
        // listener is reattached.
        if (mUploadRequest != null)
        {
            mUploadRequest.setListener(this);

            if (mUploadRequest.isUploadInProgress())
            {
                mProgressDialog = ProgressDialog.show(getActivity(),
                    getActivity().getString(R.string.profile_save_title),
                    getActivity().getString(R.string.please_wait),
                    true,
                    false);
            }
        }

        View view = getView();

        if (view != null)
        {
            Button doneButton = (Button)view.findViewById(R.id.save_profile_button);
            mProfilePhoto = (ProfileImageView)view.findViewById(R.id.profile_replaceable_image_holder);
            mCoverPhoto = (ImageView)view.findViewById(R.id.profile_cover_replaceable_image_holder);
            mNameField = (EditText)view.findViewById(R.id.profile_settings_name);
            mPrivacyGroup = (RadioGroup)view.findViewById(R.id.profile_following_privacy_group);
            TextView passwordField = (TextView)view.findViewById(R.id.profile_settings_password);
            // Password changes are handed to the host activity, not edited on this screen.
            passwordField.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    mProfileListener.onClickPasswordField();
                }
            });

            // Fixed mask text; the real password is never loaded into the view.
            passwordField.setText("***********");

            // On first creation the name and privacy choice come from the arguments. After
            // recreation those views keep their own restored state and only the edited bitmaps, the
            // camera path and an image still being decoded are read back.
            if (savedInstanceState == null)
            {
                if (mFollowingListPublic)
                {
                    mPrivacyGroup.check(R.id.profile_following_public);
                }
                else
                {
                    mPrivacyGroup.check(R.id.profile_following_private);
                }

                mNameField.setText(mGuideItem.getTitle());
            }
            else
            {
                mUpdatedProfile = (Bitmap)savedInstanceState.getParcelable("profilePhotoPath");
                mUpdatedCover = (Bitmap)savedInstanceState.getParcelable("coverPhotoPath");
                mTempPhotoPath = savedInstanceState.getString("tempPhotoPath");
                mDecodingImage = savedInstanceState.getBundle("decodingImage");
            }

            ((TextView)getView().findViewById(R.id.profile_name)).setText(getActivity().getString(R.string.profile_name));
            ((TextView)getView().findViewById(R.id.settings_account_password)).setText(getActivity().getString(R.string.settings_account_password));
            ((TextView)getView().findViewById(R.id.profile_following_list)).setText(getActivity().getString(R.string.profile_following_list));

            ((RadioButton)getView().findViewById(R.id.profile_following_private)).setText(getActivity().getString(R.string.profile_private));
            ((RadioButton)getView().findViewById(R.id.profile_following_public)).setText(getActivity().getString(R.string.profile_public));
            ((Button)getView().findViewById(R.id.save_profile_button)).setText(getActivity().getString(R.string.button_save));

            updateProfilePhotoViews();

            doneButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    saveProfile();

                    Utils.dismissKeyboard(getActivity());
                }
            });

            mProfilePhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Utils.dismissKeyboard(getActivity());

                    ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
                    if (actionBar != null)
                        actionBar.collapseActionView();

                    // The returned camera path is kept so onActivityResult can use it when the
                    // result intent carries no data URI. The last argument is false here and true
                    // for the cover.
                    mTempPhotoPath = UIUtils.showProfilePhotoDialog(EditProfileFragment.this,
                        getActivity().getString(R.string.profile_pick),
                        false);
                }
            });

            mCoverPhoto.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Utils.dismissKeyboard(getActivity());

                    ActionBar actionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
                    if (actionBar != null)
                        actionBar.collapseActionView();

                    mTempPhotoPath = UIUtils.showProfilePhotoDialog(EditProfileFragment.this,
                        getActivity().getString(R.string.profile_pick),
                        true);
                }
            });

            if (mUpdatedProfile != null)
            {
                updateImageViewsWithBitmapsAfterRestoreState(8734,
                    mUpdatedProfile);
            }

            if (mUpdatedCover != null)
            {
                updateImageViewsWithBitmapsAfterRestoreState(8735,
                    mUpdatedCover);
            }

            if (mDecodingImage != null)
            {
                updateImageView(mDecodingImage.getInt("requestCode"),
                    mDecodingImage.getString("uri"),
                    mDecodingImage.getBoolean("camera"));
            }
        }
    }

    /**
     * A data URI in the result means a picked image, decoded through the content resolver.
     * Otherwise the stored camera path is used and flagged so that file is deleted after decoding.
     * Any non-OK result deletes the camera file and forgets its path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent pickedImageIntent)
    {
        super.onActivityResult(requestCode,
            resultCode,
            pickedImageIntent);

        if (resultCode == Activity.RESULT_OK)
        {
            boolean tempPath = false;
            String filePath;

            if (pickedImageIntent != null && pickedImageIntent.getData() != null)
            {
                filePath = pickedImageIntent.getDataString();
            }
            else
            {
                filePath = mTempPhotoPath;
                tempPath = true;
            }

            updateImageView(requestCode,
                filePath,
                tempPath);
        }
        else
        {
            UIUtils.deletePublicImageFile(mTempPhotoPath);
            mTempPhotoPath = null;
        }
    }

    /**
     * The host activity must implement EditProfileListener; otherwise this cast throws.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mProfileListener = (EditProfileListener)activity;
        mImageLoader = VolleyImageLoader.getInstance();
    }

    /**
     * The arguments must hold "guideItem" as ProfileGuideItem JSON. A missing "isFollowingPublic"
     * defaults to public. Enabling the options menu routes the up button to onOptionsItemSelected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        String guideName = bundle.getString("guideItem");
        mGuideItem = new Gson().fromJson(guideName, ProfileGuideItem.class);
        mFollowingListPublic = bundle.getBoolean("isFollowingPublic",
            true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onDestroy()
    {
        // An upload still in progress keeps the static request alive for the next instance.
        cleanUp();
        super.onDestroy();
    }

    /**
     * The screen stays open after a failure, so the user can save again; the dialog is dismissed
     * but the field keeps its reference.
     */
    @Override
    public void onError(int responseNumber, String errorMessage)
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        Toast.makeText(getActivity(), getActivity().getString(R.string.profile_edit_fail), Toast.LENGTH_SHORT)
            .show();
    }

    /**
     * Up navigation finishes with the current didUpdate value, which is false unless a save
     * already succeeded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case android.R.id.home:
                cleanUp();
                setResultCodeAndFinishActivity();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Utils.dismissKeyboard(getActivity());
    }

    /**
     * When responseType is -1 the body is not parsed and only the dialog is dismissed. Either way
     * the activity finishes and reports that an update happened.
     */
    @Override
    public void onResponse(int responseType, String responseContent)
    {
        Activity activity = getActivity();

        Toast.makeText(activity, activity.getString(R.string.profile_edit_success), Toast.LENGTH_SHORT)
            .show();

        if (responseType != -1)
        {
            // The content update runs on its own background task and may still be running after
            // cleanUp and finish below.
            updateProfileContent(responseContent);
        }
        else if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }

        cleanUp();
        mDidUpdate = true;
        setResultCodeAndFinishActivity();
    }

    /**
     * Bitmaps go into the bundle as Parcelables under the keys onActivityCreated reads back. The
     * decoding bundle is saved so the recreated screen restarts that decode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (mUpdatedProfile != null)
            outState.putParcelable("profilePhotoPath", mUpdatedProfile);

        if (mUpdatedCover != null)
            outState.putParcelable("coverPhotoPath", mUpdatedCover);

        if (!TextUtils.isEmpty(mTempPhotoPath)) outState.putString("tempPhotoPath", mTempPhotoPath);

        if (mDecodingImage != null)
            outState.putBundle("decodingImage", mDecodingImage);
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Implemented by the host activity and bound in onAttach.
     */
    public interface EditProfileListener
    {
        public void onClickPasswordField();
    }

    // Writes the updated profile into the local content provider
    private static class UpdateProfileContentTask extends AsyncTask<Void, Void, Void>
    {
        private final ArrayList<ContentProviderOperation> mOperations;
        private final EditProfileFragment mFragment;
        private final ContentResolver mResolver;

        /**
         * The resolver is taken here, while the fragment is still attached, so doInBackground
         * never calls getActivity.
         */
        UpdateProfileContentTask(ArrayList<ContentProviderOperation> operations, EditProfileFragment fragment)
        {
            mOperations = operations;
            mFragment = fragment;
            mResolver = fragment.getActivity().getContentResolver();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try
            {
                // applyBatch needs one authority, taken from the first operation. Both operations
                // are built with provider content URIs, and failures are only logged.
                mResolver.applyBatch(mOperations.get(0).getUri().getAuthority(), mOperations);
            }
            catch (RemoteException error)
            {
                Log.e(LOG_TAG, "Error updating profile content: " + error.getMessage(), error);
            }
            catch (OperationApplicationException error)
            {
                Log.e(LOG_TAG, "Error updating profile content: " + error.getMessage(), error);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Stores the saved privacy as the new server value, so an unchanged choice is not sent
            // on a later save.
            mFragment.mFollowingListPublic = mFragment.isFollowingListPublicSelected();
            mFragment.mDidUpdate = true;

            if (mFragment.mProgressDialog != null)
            {
                mFragment.mProgressDialog.dismiss();
            }
        }
    }
}
