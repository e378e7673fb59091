/*
 * Hosts the search fragment declared in its layout and feeds it queries from two sources. One is a
 * SearchManager.QUERY extra on the launching intent, applied at the end of onCreate. The other is
 * voice input: the fragment's speech callback launches the recognizer with request code 923, and
 * onActivityResult passes the returned data back. The fragment is looked up before either path is
 * wired, since both do nothing when it is null.
 */
package tunein.leanback;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.app.BackgroundManager;
import android.support.v17.leanback.widget.SpeechRecognitionCallback;
import android.text.TextUtils;

import tunein.analytics.CrashReporter;
import tunein.library.R;

public class LeanBackSearchActivity extends Activity {

  private LeanBackSearchFragment mFragment;

  private void setSearch() {
    String query = getIntent().getStringExtra(SearchManager.QUERY);

    if (!TextUtils.isEmpty(query) && mFragment != null) {
      mFragment.setSearchQuery(query, true);
    }
  }

  private void setupSpeechRecognition(final LeanBackSearchFragment fragment) {

    if (null == fragment) {
      return;
    }

    fragment.setSpeechRecognitionCallback(new SpeechRecognitionCallback() {
      @Override public void recognizeSpeech() {
        try {
          // A failure to start the recognizer is logged to the crash reporter instead of
          // propagating out of the callback.
          startActivityForResult(fragment.getRecognizerIntent(), 923);
        } catch (Exception ex) {
          CrashReporter.logException("Error for leanback speech recognition", ex);
        }
      }
    });
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result for the same 923 request code is forwarded. A cancelled recognition
    // leaves the current query unchanged.
    if (requestCode == 923 && resultCode == RESULT_OK && mFragment != null) {
      mFragment.setSearchQuery(data, true);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_leanback_search);

    mFragment =
        (LeanBackSearchFragment) getFragmentManager().findFragmentById(R.id.main_search_fragment);
    setupSpeechRecognition(mFragment);

    final BackgroundManager backgroundManager = BackgroundManager.getInstance(this);
    backgroundManager.attach(getWindow());
    backgroundManager.setDrawable(getResources().getDrawable(R.drawable.immersive_background_blurred));

    setSearch();
  }
}
