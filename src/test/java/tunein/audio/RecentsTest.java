/*
 * Plays two stations, then opens RecentsActivity and works its list fragment. The recents must
 * list both stations newest first, replay one on a click and move it to the top, delete one row
 * from the long-click dialog, and clear the list with the dialog's delete-all entry and a
 * confirmation. Every change to the list is awaited through PlaybackRig, because the adapter
 * updates only after services and the looper turn.
 */
package tunein.audio;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tunein.activities.RecentsActivity;
import tunein.audio.audioservice.model.TuneConfig;
import tunein.audio.audiosession.AudioSessionController;
import tunein.library.R;
import tunein.library.repository.Repository;
import tunein.player.TuneInAudioState;
import tunein.testing.ApiServerRule;
import tunein.testing.Singletons;

/**
 * Job 16: what plays is kept in the recents, which list, play again and delete one or all.
 */
@RunWith(RobolectricTestRunner.class)
public class RecentsTest {
    @Rule public final ApiServerRule mServer = new ApiServerRule();
    @Rule public final PlaybackRig mRig = new PlaybackRig();

    /**
     * Inflates a fresh row from the adapter on each call, with no view to reuse, so the title
     * reflects the adapter's current data.
     */
    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.row_square_cell_title)).getText().toString();
    }

    @Test
    public void keepsWhatPlayedAndPlaysOrDeletesIt() {
        // Not only a guard against other classes: RepositoryProvider made one as the app started,
        // and the test needs the recents to get a repository of their own (it fails without).
        Singletons.drop(Repository.class, "instance");
        mServer.server().setStreamBurstSeconds(8);
        AudioSessionController.getInstance().tuneGuideItem("s1001", new TuneConfig());
        // The first station must reach 1000 ms of position before the second tune replaces it.
        mRig.await("first station a while", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && PlaybackRig.session().getStreamPosition() >= 1000);
        AudioSessionController.getInstance().tuneGuideItem("s1002", new TuneConfig());
        // Matching the unique id keeps the wait from ending while the first station still reports
        // Playing.
        mRig.await("second station", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && "s1002".equals(PlaybackRig.session().getUniqueId()));

        RecentsActivity activity = Robolectric.buildActivity(RecentsActivity.class).setup().get();
        ListFragment fragment = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        mRig.await("both listed", () -> fragment.getListAdapter() != null && fragment.getListAdapter().getCount() == 2);
        ListView list = fragment.getListView();
        // Newest first: s1002, City News Radio, at row 0 and s1001, Harbor Jazz FM, at row 1.
        assertEquals("City News Radio", title(list, 0));
        assertEquals("Harbor Jazz FM", title(list, 1));

        // Clicking row 1 replays Harbor Jazz FM, which then becomes row 0 and pushes City News
        // Radio down to row 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
        mRig.await("played again", () -> PlaybackTest.isState(TuneInAudioState.Playing)
                && "s1001".equals(PlaybackRig.session().getUniqueId()));
        mRig.await("played again on top", () -> "Harbor Jazz FM".equals(title(list, 0)));

        // Long-clicking row 1, which now holds City News Radio, opens the list dialog; its first
        // entry deletes that item alone and leaves Harbor Jazz FM.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1,
                list.getAdapter().getItemId(1));
        PlaybackRig.pickFromDialog(0);
        mRig.await("one deleted", () -> fragment.getListAdapter().getCount() == 1);
        assertEquals("Harbor Jazz FM", title(list, 0));

        // The second dialog entry deletes every recent, and an AlertDialog must be confirmed with
        // its positive button before the list empties.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0,
                list.getAdapter().getItemId(0));
        PlaybackRig.pickFromDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        mRig.await("all deleted", () -> fragment.getListAdapter().getCount() == 0);
    }
}
