package tunein.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import tunein.library.R;
import tunein.ui.actvities.SplashScreenActivity;

/**
 * Starts the app as its launcher does and reads what its screens show.
 */
public class Screens {

    /**
     * Grants the permissions home asks for at launch (as a user would), opens the launcher
     * activity, and follows the startup flow to the screen it hands over to, which is returned
     * created and resumed; null when the flow opens nothing within the timeout.
     */
    public static Activity launchApp(long timeoutMs) {
        return followStartupFlow(startLauncher(), timeoutMs);
    }

    /** Grants the launch permissions and opens the launcher activity. */
    public static Activity startLauncher() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.GET_ACCOUNTS);
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Waits for the splash screen to hand over, and opens the screen it hands over to. */
    public static Activity followStartupFlow(Activity splash, long timeoutMs) {
        if (!ApiServerRule.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, timeoutMs)) {
            return null;
        }
        return open(shadowOf(splash).getNextStartedActivity());
    }

    /** Creates and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Selects the navigation drawer's row of this title, as a tap does; returns the screen it
     * started, or null when the row changed the screen in place.
     */
    public static Intent clickDrawerRow(Activity activity, String row) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (row.contentEquals(menu.getItem(i).getTitle())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The titles of the navigation drawer's rows. */
    public static List<String> drawerRows(Activity activity) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.left_drawer)).getMenu();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            rows.add(menu.getItem(i).getTitle().toString());
        }
        return rows;
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The visible text view showing exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
