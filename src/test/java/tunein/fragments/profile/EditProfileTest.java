/*
 * Edits a signed-in user's profile through EditProfileActivity and checks what the server
 * recorded. Each test signs in through AccountsTesting, builds the editor and waits until the
 * server's profile has filled the name field. The first test saves alice's name, privacy and a
 * picked picture, then changes bob's password after a wrong current password is refused. The other
 * two recreate the activity mid-edit and check that a typed name, and a camera photo that is still
 * being decoded, survive. The @Before hook points external storage and its public folders at one
 * temporary directory that all the tests share.
 */
package tunein.fragments.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

import tunein.activities.EditProfileActivity;
import tunein.authentication.AccountSettings;
import tunein.fragments.accounts.AccountsTesting;
import tunein.library.R;
import tunein.library.common.TuneIn;
import tunein.testing.ApiServerRule;

/**
 * Job 25: a user edits their name, picture and privacy; another changes their password after a
 * wrong current one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {
    /**
     * Supplies the server whose recorded "profile" and "request" entries the assertions read.
     */
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /** FileProvider keeps the external storage root it met first, so every test keeps one. */
    private static Path sExternalStorage;

    /** Public folders such as Pictures lie inside external storage, as on a device. */
    @Before
    public void publicFoldersInsideExternalStorage() throws IOException {
        // Null only before the first test; every later test reuses the same directory.
        if (sExternalStorage == null) sExternalStorage = Files.createTempDirectory("external-storage");
        ShadowEnvironment.setExternalStorageDirectory(sExternalStorage);
        // Public folders resolve under the same root, so the camera test's Pictures folder is
        // sExternalStorage/Pictures.
        ShadowEnvironment.setExternalStoragePublicDirectory(sExternalStorage);
    }

    /**
     * Returns the editor only once the name field shows displayName, which means the server's
     * profile has been loaded into it. Editing earlier could be overwritten by that load.
     */
    private static Activity openEditor(String displayName) {
        Activity editor = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        assertTrue(ApiServerRule.waitFor(() -> editor.findViewById(R.id.profile_settings_name) != null
                && displayName.equals(((EditText) editor.findViewById(R.id.profile_settings_name)).getText().toString()), 10000));
        return editor;
    }

    @Test
    public void editsNameProfilePictureAndPrivacyThenChangesAnotherUsersPassword() throws Exception {
        // alice's saved changes reach the server as a single profile call, recorded as the user
        // name followed by the changed field names.
        AccountsTesting.signIn("alice", "alice-pass");
        Activity editor = openEditor("Alice Example");
        ((EditText) editor.findViewById(R.id.profile_settings_name)).setText("Alice Edited");
        // Toggles the following-list privacy; this is why IsFollowingListPublic appears in the
        // recorded update.
        editor.findViewById(R.id.profile_following_private).performClick();

        // A real 40 by 40 PNG in the cache directory, so that the URI returned by the pick points
        // at an image that can be decoded.
        File picture = new File(TuneIn.get().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        editor.findViewById(R.id.profile_replaceable_image_holder).performClick();
        // Item 0 of the chooser dialog leads to a pick whose result carries a URI as data; item 1,
        // used in the camera test, leads to a camera intent.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(editor).getNextStartedActivityForResult();
        Shadows.shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // A dialog stays up while the picture is processed; the test saves only after it has
        // closed.
        assertTrue(ApiServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));

        editor.findViewById(R.id.save_profile_button).performClick();
        assertTrue(ApiServerRule.waitFor(editor::isFinishing, 10000));
        // The first recorded profile call lists the changed fields in the order Name,
        // IsFollowingListPublic, LogoPicture.
        assertEquals("alice [Name, IsFollowingListPublic, LogoPicture]", mServer.server().getRecorded("profile").get(0));
        assertEquals("Alice Edited", AccountSettings.getDisplayName());

        // Signing in as bob replaces alice, so the password change is made for a different
        // account.
        AccountsTesting.signIn("bob", "bob-pass");
        Activity passwordEditor = openEditor("Bob Sample");
        passwordEditor.findViewById(R.id.profile_settings_password).performClick();
        // The password form appears after the click, so its field is polled for up to two seconds.
        assertTrue(ApiServerRule.waitFor(() -> passwordEditor.findViewById(R.id.edit_password_current) != null, 2000));
        EditText current = passwordEditor.findViewById(R.id.edit_password_current);
        current.setText("wrong");
        ((EditText) passwordEditor.findViewById(R.id.edit_password_new)).setText("bob-new");
        ((EditText) passwordEditor.findViewById(R.id.edit_password_confirm)).setText("bob-new");
        passwordEditor.findViewById(R.id.save_password_button).performClick();
        // A wrong current password is reported as an error on that field, using the app's own
        // string, and the screen stays open for another try.
        assertTrue(ApiServerRule.waitFor(() -> current.getError() != null, 10000));
        assertEquals(TuneIn.get().getString(R.string.edit_password_current_password_invalid), current.getError().toString());

        // Only the current password is corrected; the new and confirm fields still hold bob-new.
        current.setText("bob-pass");
        passwordEditor.findViewById(R.id.save_password_button).performClick();
        assertTrue(ApiServerRule.waitFor(passwordEditor::isFinishing, 10000));
        // Signing in with the new password through the catalog confirms that the server stored it.
        assertNotNull(mServer.server().getCatalog().signIn("bob", "bob-new", null));
    }

    @Test
    public void aNameTypedBeforeTheScreenTurnsStaysInTheEditor() {
        AccountsTesting.signIn("bob", "bob-pass");
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        assertTrue(ApiServerRule.waitFor(() -> controller.get().findViewById(R.id.profile_settings_name) != null, 10000));
        ((EditText) controller.get().findViewById(R.id.profile_settings_name)).setText("Bob Edited");
        // The count taken before recreating, so the wait below can tell the reload's request apart
        // from the first one.
        int requests = profileRequests();

        // The turned screen asks for the profile again; its answer is stored and loaded anew.
        controller.recreate();
        // A new request does not prove its answer has been applied yet.
        assertTrue(ApiServerRule.waitFor(() -> profileRequests() > requests, 10000));
        // The condition never holds, so this waits a full second for the reloaded profile to land
        // before the typed name is checked.
        ApiServerRule.waitFor(() -> false, 1000);
        assertEquals("Bob Edited", ((EditText) controller.get().findViewById(R.id.profile_settings_name)).getText().toString());
    }

    @Test
    public void aPhotoTakenWhileTheScreenTurnsIsKeptAndSaved() throws Exception {
        AccountsTesting.signIn("bob", "bob-pass");
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        assertTrue(ApiServerRule.waitFor(() -> controller.get().findViewById(R.id.profile_settings_name) != null, 10000));
        controller.get().findViewById(R.id.profile_replaceable_image_holder).performClick();
        // Item 1 of the chooser starts the camera for a result.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(controller.get()).getNextStartedActivityForResult();
        // The camera receives its output URI in EXTRA_OUTPUT. The test writes the photo to the
        // file behind that URI in Pictures, named by its last path segment.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A file URI handed to another app throws from Android 7 on.
        assertEquals("content", output.getScheme());
        // The camera app writes the photo to the file behind that URI.
        try (FileOutputStream out = new FileOutputStream(sExternalStorage.resolve("Pictures").resolve(output.getLastPathSegment()).toFile())) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The screen turns while the photo is still being decoded.
        CountDownLatch decoding = new CountDownLatch(1);
        // A task that blocks on the latch holds AsyncTask's serial executor, which runs one task
        // at a time. Any AsyncTask started by the camera result therefore queues behind it and
        // cannot finish before the recreate.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                decoding.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The order is result, then recreate, then release: the decode is still pending when the
        // old activity is destroyed.
        Shadows.shadowOf(controller.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        controller.recreate();
        decoding.countDown();
        // The dialog closing shows that the decode finished after the recreate.
        assertTrue(ApiServerRule.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));

        controller.get().findViewById(R.id.save_profile_button).performClick();
        assertTrue(ApiServerRule.waitFor(controller.get()::isFinishing, 10000));
        // contains is enough here because only the picture changed.
        assertTrue(mServer.server().getRecorded("profile").get(0).contains("LogoPicture"));
    }

    /**
     * Counts the recorded requests that start with GET /profiles/me, which are the editor's
     * profile loads.
     */
    private int profileRequests() {
        return (int) mServer.server().getRecorded("request").stream().filter(r -> r.startsWith("GET /profiles/me")).count();
    }
}
