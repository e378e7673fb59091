/*
 * Drives one run of the app under Robolectric and prints what each screen shows instead of
 * asserting anything. The rule starts the server and points the app's URLs at it, then the
 * launcher activity is opened and its texts printed. The startup flow is then followed to the next
 * screen, whose content, drawer rows and, after "Browse" is selected, new content are printed.
 * Each wait is bounded, and a missing screen or drawer ends the run early without failing.
 */
package tunein.testing;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import tunein.library.R;

/**
 * Starts the app (README "Start the app"): the API stand-in, then the launcher activity under
 * Robolectric with the app's URL settings pointed at the stand-in; prints each screen it reaches
 * with its title and rows. Its name keeps it out of the normal test run; run it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * JUnit runs the rule's before() ahead of run() and its after() once run() returns, so the
     * server answers from the first line of the test.
     */
    @Rule public final ApiServerRule mServer = new ApiServerRule();

    /**
     * A header line, with the title in quotes only when one is given, then each row indented
     * beneath it.
     */
    private static void print(String screen, String title, List<String> rows) {
        System.out.println("[app] " + screen + (title == null ? "" : " \"" + title + "\""));
        for (String row : rows) {
            System.out.println("[app]     " + row);
        }
    }

    /**
     * The support action bar's title wins when there is one; String.valueOf turns a null title
     * into "null" instead of failing.
     */
    private static String title(Activity activity) {
        if (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null) {
            return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        return String.valueOf(activity.getTitle());
    }

    @Test
    public void run() {
        System.out.println("[app] API stand-in at " + mServer.server().getBaseUrl());
        Activity splash = Screens.startLauncher();
        print(splash.getClass().getSimpleName(), null, Screens.texts(splash.getWindow().getDecorView()));
        Activity screen = Screens.followStartupFlow(splash, 15000);
        if (screen == null) {
            System.out.println("[app] the startup flow opened no screen");
            return;
        }
        View content = screen.findViewById(R.id.content_frame);
        // More than one text counts as loaded content; the wait's result is ignored, so whatever
        // shows after 10 s is printed anyway.
        ApiServerRule.waitFor(() -> content != null && Screens.texts(content).size() > 1, 10000);
        print(screen.getClass().getSimpleName(), title(screen), content == null ? Screens.texts(screen.getWindow().getDecorView()) : Screens.texts(content));

        if (screen.findViewById(R.id.left_drawer) == null) {
            return;
        }
        print("Navigation drawer", null, Screens.drawerRows(screen));

        // Snapshot taken before the tap, so the wait below can tell the new content from the old.
        List<String> before = Screens.texts(content);
        Screens.clickDrawerRow(screen, "Browse");
        ApiServerRule.waitFor(() -> {
            List<String> now = Screens.texts(screen.findViewById(R.id.content_frame));
            return now.size() > 1 && !now.equals(before);
        }, 10000);
        print(screen.getClass().getSimpleName(), title(screen), Screens.texts(screen.findViewById(R.id.content_frame)));
    }
}
