/*
 * Static helpers shared by the TV screens. Guide ids are classified by their first letter: "s" for
 * station, "p" for program. The launch helpers start VerticalGridActivity, TVPlayerActivity or the
 * search activity. browse and play use the application object from TuneIn.get() as their context,
 * so they must add FLAG_ACTIVITY_NEW_TASK. getBitmapFromUrl blocks on the network, so its caller,
 * the recommendation service, runs it on a worker thread.
 */
package tunein.leanback;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.common.TuneIn;

public class LeanbackUtils {

  /**
   * Launch the Leanback activity within which we browse the selected category.
   * @param title title of selected category
   * @param url url of selected category
   */
  public static void browse(String title, String url) {

    TuneIn tunein = TuneIn.get();
    Intent intent = new Intent(tunein, VerticalGridActivity.class);

    intent.putExtra("key_title", title);
    intent.putExtra("key_url", url);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    tunein.startActivity(intent);
  }

  /**
   * Returns null on any IOException, including a malformed URL, or when BitmapFactory cannot
   * decode the stream. Try-with-resources closes the stream, and finally disconnects any opened
   * connection even on failure.
   */
  public static Bitmap getBitmapFromUrl(String src) {
    Bitmap myBitmap = null;
    HttpURLConnection connection = null;
    try {
      URL url = new URL(src);
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoInput(true);
      connection.connect();
      try (InputStream input = connection.getInputStream()) {
        myBitmap = BitmapFactory.decodeStream(input);
      }
    } catch (IOException e) {
      Log.e("LeanbackUtils",
          "Caught exception in getBitmapFromUrl" + ": src = " + src + ", e = " + e.getMessage());
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return myBitmap;
  }

  public static boolean isProgram(String guideId) {

    // Null or empty ids are neither programs nor stations, so the null from a failed "tune:" parse
    // is handled here.
    if (TextUtils.isEmpty(guideId)) {
      return false;
    }

    return guideId.startsWith("p");
  }

  public static boolean isStation(String guideId) {

    if (TextUtils.isEmpty(guideId)) {
      return false;
    }

    return guideId.startsWith("s");
  }

  public static boolean isTvDevice(Context context) {
    UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
    // Only the television UI mode counts; desk, car and normal modes return false.
    if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
      return true;
    }
    return false;
  }

  public static void launchLeanBackSearchActivity(Activity source) {
    //NOTE: not using android search framework; actual logic happens in the LeanBackSearchFragment
    source.startActivity(new Intent(source, LeanBackSearchActivity.class));
  }

  /**
   * Begin playing selected guide item
   *
   * @param guideId guide id
   */
  public static void play(String guideId) {

    // The session is tuned first, with preroll disabled, and only then is the player screen
    // started.
    AudioSessionController audioSessionController = AudioSessionController.getInstance();
    audioSessionController.tuneGuideItem(guideId,
        new TuneConfig().withDisablePreroll());

    TuneIn tunein = TuneIn.get();
    Intent intent = new Intent(tunein, TVPlayerActivity.class);

    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    tunein.startActivity(intent);
  }
}
