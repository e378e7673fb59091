/*
 * Trampoline activity that turns the deep link id of an incoming share intent into an app intent,
 * starts that intent if one was built, and finishes itself either way. parseDeepLinkId prefixes
 * the id with the package name as a URI scheme, so the intent factory's matchers can classify it.
 */
package tunein.library.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.plus.PlusShare;

import tunein.intents.IntentFactory;

/**
 * Parses a deep link on Google+
 */
public class GooglePlusDeepLinkParser extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        Intent destination = parseDeepLinkId(PlusShare.getDeepLinkId(getIntent()));
        if (destination != null) {
            startActivity(destination);
        }
        finish();
    }
 
    protected Intent parseDeepLinkId(String deepLinkId) {
        Intent destination = null;
        String resolvedUrl = getPackageName() + ":/" + deepLinkId;
        Uri uri = Uri.parse(resolvedUrl);
        String guideId = uri.getLastPathSegment();
        IntentFactory intentFactory = new IntentFactory();
        Intent urlIntent = new Intent();
        urlIntent.setData(uri);
        TuneIn tuneIn = TuneIn.get();
         
        // The tune check wins over the browse checks; if nothing matches, null is returned and
        // onCreate only finishes.
        if (intentFactory.isTuneIntent(urlIntent)) {
            // Tune to the deep link program or station
            destination = intentFactory.buildTuneIntent(tuneIn, guideId);
        } else if (intentFactory.isBrowseCategoryIntent(urlIntent) ||
                   intentFactory.isBrowseProgramIntent(urlIntent)) {
            // Launch an activity to show the deep link item
            destination = intentFactory.buildProfileIntent(tuneIn, guideId);
        }
        return destination;
    }
}
