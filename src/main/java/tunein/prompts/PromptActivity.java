/*
 * Runs the app-rating flow: on first creation it shows the love prompt, and its answers decide
 * what follows. Thumbs up swaps the love prompt for the rate prompt, thumbs down swaps it for a
 * ratings form added to fragment_container, and remind later ends the activity; every rate prompt
 * answer ends the activity, after opening the Play Store for rate. Each answer is reported through
 * RatingsManager, and answers that settle the question set the never-show flag.
 * mLovePromptReplaced links the button handlers to the dismissal callback so that swapping prompts
 * does not close the activity.
 */
package tunein.prompts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tunein.analytics.AnalyticsConstants;
import tunein.library.R;
import tunein.log.LogHelper;
import tunein.partners.google.GooglePlayStore;

/**
 * Hosts the love and rate prompts and reacts to their buttons.
 */
public class PromptActivity extends AppCompatActivity implements LovePromptFragment.OnFragmentInteractionListener, RatePromptFragment.OnFragmentInteractionListener {
    private String LOG_TAG = LogHelper.getTag(PromptActivity.class);
    /**
     * Set only when the prompts are first shown; after a recreation the fragment manager restores
     * the dialog and these stay null.
     */
    private LovePromptFragment mLovePromptFragment;
    private RatePromptFragment mRatePromptFragment;
    /**
     * True between a button handler dismissing the love prompt and the dismissal callback that
     * follows.
     */
    private boolean mLovePromptReplaced;

    /**
     * Closing the love prompt ends the activity, unless a follow-up prompt or form replaced it.
     */
    @Override
    public void lovePromptHasBeenDismissed() {
        // The flag is consumed once, so only the dismissal caused by the swap is skipped; any
        // later call, such as from the up button, finishes.
        if (mLovePromptReplaced) {
            mLovePromptReplaced = false;
            return;
        }
        finish();
    }

    @Override
    public void lovePromptNegativeHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("ThumbsDown",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.LOVE_PROMPT,
                AnalyticsConstants.EventLabel.NO);

        // The form is added to the activity layout rather than shown as a dialog, so it stays on
        // screen after the love prompt closes.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.ani_in_from_bottom, R.anim.ani_out_to_bottom, R.anim.ani_in_fade, R.anim.ani_out_fade)
                .add(R.id.fragment_container, new RatingsFormActivityFragment())
                .commit();

        // The flag must be set before dismiss(), whose dismissal callback would otherwise finish
        // the activity and take the new form with it; with a null fragment nothing is dismissed
        // and the flag stays false.
        if (fragment != null) {
            mLovePromptReplaced = true;
            fragment.dismiss();
        }

        // Thumbs down stops future prompts, while thumbs up leaves that to the rate prompt's
        // answer.
        RatingsManager.getInstance().setNeverShowPrompt(true);
    }

    @Override
    public void lovePromptNeutralHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("RemindButton",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.LOVE_PROMPT,
                AnalyticsConstants.EventLabel.LATER);

        // Unlike the other love prompt answers, remind later neither shows a follow-up nor sets
        // the never-show flag.
        finish();
    }

    @Override
    public void lovePromptPositiveHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("ThumbsUp",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.LOVE_PROMPT,
                AnalyticsConstants.EventLabel.YES);

        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mRatePromptFragment = new RatePromptFragment();
        mRatePromptFragment.show(supportFragmentManager, "fragment_rate_prompt");

        if (fragment != null) {
            mLovePromptReplaced = true;
            fragment.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prompt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setLogo(R.drawable.logo);
        }

        toolbar.setVisibility(View.GONE);
        findViewById(R.id.fab).setVisibility(View.GONE);

        // Only on a fresh start: after recreation the dialog fragment is restored by the fragment
        // manager, and showing it again would duplicate the dialog, the report and the thirty-day
        // call.
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            mLovePromptFragment = new LovePromptFragment();
            mLovePromptFragment.show(supportFragmentManager, "fragment_love_prompt");

            RatingsManager.getInstance().report("OpenPrompt",
                    AnalyticsConstants.EventCategory.RATE,
                    AnalyticsConstants.EventAction.LOVE_PROMPT,
                    AnalyticsConstants.EventLabel.SHOW);
            RatingsManager.getInstance().setShowPromptInThrityDays();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                RatingsManager.getInstance().report("BackButton",
                        AnalyticsConstants.EventCategory.RATE,
                        AnalyticsConstants.EventAction.FEEDBACK_PROMPT,
                        AnalyticsConstants.EventLabel.NO);

                // The toolbar's up button is treated like closing the love prompt, so it finishes
                // unless a swap is pending.
                lovePromptHasBeenDismissed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard of whichever view has focus when the activity leaves the
        // foreground.
        View view = this.getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void ratePromptHasBeenDismissed() {
        // Closing the rate prompt, by a button or by back, ends the whole flow.
        finish();
    }

    @Override
    public void ratePromptNoHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("NoClicked",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.REVIEW_PROMPT,
                AnalyticsConstants.EventLabel.NO);

        RatingsManager.getInstance().setNeverShowPrompt(true);
        finish();
    }

    @Override
    public void ratePromptRateHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("OpenPlayStore",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.REVIEW_PROMPT,
                AnalyticsConstants.EventLabel.RATE);

        GooglePlayStore.openPlayStore(this);
        RatingsManager.getInstance().setNeverShowPrompt(true);
        finish();
    }

    @Override
    public void ratePromptRemindHasBeenClicked(DialogFragment fragment) {
        RatingsManager.getInstance().report("RemindButton",
                AnalyticsConstants.EventCategory.RATE,
                AnalyticsConstants.EventAction.REVIEW_PROMPT,
                AnalyticsConstants.EventLabel.REMIND);

        finish();
    }
}
