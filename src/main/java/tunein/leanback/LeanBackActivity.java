/*
 * Starts the TV browse screen: onCreate attaches the full-window background, reports a start
 * event, then reads the launching intent. An action such as "tune:<id>" becomes a guide id. Ids
 * starting with "s" are played, and ids starting with "p" open a program browse list titled from
 * the optional "title" extra. The search key opens the search activity.
 */
package tunein.leanback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import tunein.analytics.AnalyticsConstants;
import tunein.analytics.TuneInEventReporter;
import tunein.library.R;
import tunein.library.opml.Opml;
import tunein.model.report.EventReport;

public class LeanBackActivity extends Activity {

  /**
   * Returns everything after the first colon only when the action starts with "tune:". For
   * example, "tune:s1234" gives "s1234". Any other action, including null or empty, yields null,
   * which both isStation and isProgram reject.
   */
  private String getGuideIdFromTuneAction(String action) {
    String guideId = null;

    if (!TextUtils.isEmpty(action) && action.startsWith("tune:")) {
      int colonIndex = action.indexOf(':');
      guideId = action.substring(colonIndex + 1);
    }

    return guideId;
  }

  private void processIntent(Intent intent) {
    
    if (null != intent) {
      String action = intent.getAction();

      if (!TextUtils.isEmpty(action)) {

        // The title defaults to empty so browse never receives null when the intent has no extras.
        String title = "";
        if (intent.getExtras() != null) {
          title = intent.getExtras().getString("title", "");
        }
        String guideId = getGuideIdFromTuneAction(action);

        // The station test runs first. An id matching neither prefix is ignored, leaving only the
        // layout on screen.
        if (LeanbackUtils.isStation(guideId)) {
          LeanbackUtils.play(guideId);
        } else {
          if (LeanbackUtils.isProgram(guideId)) {
            LeanbackUtils.browse(title, Opml.getBrowseProgramUrl(guideId));
          }
        }
      }
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_leanback);

    final BackgroundManager backgroundManager = BackgroundManager.getInstance(this);
    backgroundManager.attach(getWindow());
    backgroundManager.setDrawable(getResources().getDrawable(R.drawable.immersive_background));

    TuneInEventReporter eventReporter = new TuneInEventReporter();
    eventReporter.reportEvent(EventReport.create(AnalyticsConstants.EventCategory.FEATURE,
        AnalyticsConstants.EventAction.ANDROID_TV, AnalyticsConstants.EventLabel.START));

    Intent startupIntent = getIntent();

    processIntent(startupIntent);
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SEARCH) {
      LeanbackUtils.launchLeanBackSearchActivity(this);
      // Returning true consumes the key so default search handling does not also run.
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
