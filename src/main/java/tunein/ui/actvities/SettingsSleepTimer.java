/*
 * Shows a picker of sleep timer durations and hands the chosen length to the subclass through
 * onNewDuration, where zero means stop. chooseSleepTimerDuration builds the list items, stores the
 * dialog in a field and, when a stop button is requested, hooks show and dismiss listeners. On
 * show, a self-reposting runnable rewrites the stop button's label every second with the time
 * left, read from the sleep timer manager. On dismiss the handler field is cleared so that loop
 * ends. dialogIsShowing and dismissDialog act on the most recently built dialog.
 */
package tunein.ui.actvities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tunein.base.views.ThemedAlertDialog;
import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;

public abstract class SettingsSleepTimer {

    /**
     * Non-null only while the countdown loop should keep running; the runnable checks it before
     * each repost, so clearing it ends the loop after at most one more tick.
     */
    private Handler sleepTimerHandler = null;
    private ThemedAlertDialog dialog = null;

    /**
     * Starts a countdown only when none is running, then runs the first tick at once so the label
     * is filled before the first one-second delay. The loop also stops by itself once the manager
     * reports no scheduled timer.
     */
    private void startSleepTimerUpdateTimer(final Context context, final TextView summaryTextView) {
        if (sleepTimerHandler == null) {
            sleepTimerHandler = new Handler();
            Runnable run = new Runnable() {
                public void run() {
                    if (TuneIn.get().getSleepTimerManager().isScheduled(context)) {
                        long remaining = TuneIn.get().getSleepTimerManager().getRemaining(context);
                        // For 125000 ms left, minutes = 2 and seconds = 125 - 120 = 5, so the
                        // label is the stop text, a comma, the 2-minute plural and the 5-second
                        // plural.
                        int minutes = (int) (remaining / 1000 / 60);
                        int seconds = (int) ((remaining / 1000) - (minutes * 60));

                        String sleepTimerText = context.getResources().getString(R.string.settings_sleep_timer_stop) + ", ";
                        // Whole minutes are left out below one minute, but seconds are always
                        // written, even when zero.
                        if (minutes != 0) {
                            sleepTimerText += context.getResources().getQuantityString(R.plurals.settings_sleep_timer_minutes_string, minutes, minutes);
                            sleepTimerText += " ";
                        }
                        sleepTimerText += context.getResources().getQuantityString(R.plurals.settings_sleep_timer_seconds_string, seconds, seconds);

                        if (summaryTextView != null)
                            summaryTextView.setText(sleepTimerText);
                        if (sleepTimerHandler != null) {
                            sleepTimerHandler.postDelayed(this, 1000);
                        }
                    }
                }
            };
            run.run();
        }
    }

    private void stopSleepTimerUpdateTimer() {
        sleepTimerHandler = null;
    }

    public void chooseSleepTimerDuration(boolean showStop, final Context context) {
        final ThemedAlertDialog alertDialog = new ThemedAlertDialog(context);

        // Durations in milliseconds, from 15 minutes (900000) up to 2 hours (7200000), with an
        // extra 1-minute entry first in dev builds. List order is both the order shown and the
        // index the click handler reads.
        final List<SleepTimerItem> itemList = new ArrayList<SleepTimerItem>();
        if (Globals.isDev()) {
            itemList.add(new SleepTimerItem(60000, context));
        }
        itemList.add(new SleepTimerItem(900000, context));
        itemList.add(new SleepTimerItem(1200000, context));
        itemList.add(new SleepTimerItem(1800000, context));
        itemList.add(new SleepTimerItem(2700000, context));
        itemList.add(new SleepTimerItem(3600000, context));
        itemList.add(new SleepTimerItem(5400000, context));
        itemList.add(new SleepTimerItem(7200000, context));

        CharSequence[] items = new CharSequence[itemList.size()];
        for (int i = 0; i < itemList.size(); i++)
            items[i] = itemList.get(i).getText();

        alertDialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes items, which was built one-to-one from itemList, so the guard only
                // drops indices outside that list.
                if (which < itemList.size()) {
                    // The user picked a sleep timer duration.
                    onNewDuration(itemList.get(which).getDurationMilliseconds());
                    dialog.dismiss();
                }
            }
        });

        // Kept in the field so the show listener can reach the positive button and so
        // dialogIsShowing and dismissDialog act on it; each call replaces the dialog stored by the
        // previous call.
        dialog = alertDialog;

        alertDialog.setTitle(context.getString(R.string.settings_sleep_timer_title));
        alertDialog.setCancelable(true);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        if (showStop) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.settings_sleep_timer_stop), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A zero duration tells the subclass to stop the timer.
                    onNewDuration(0);
                    dialogInterface.dismiss();
                }
            });
        }
        // The countdown is only wired up when there is a stop button to show it on.
        if (showStop) {
            alertDialog.getAlertDialog().setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The dialog is showing.  Start the UI update timer for the sleep button.
                    startSleepTimerUpdateTimer(context, (TextView) SettingsSleepTimer.this.dialog.getAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
                }
            });
            alertDialog.getAlertDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The dialog is dismissing.  Stop the UI update timer for the sleep button.
                    stopSleepTimerUpdateTimer();
                }
            });
        }

        alertDialog.show();
    }

    public abstract void onNewDuration(long durationMilliseconds);

    private class SleepTimerItem {
        private String text;
        private long durationMilliseconds;

        public SleepTimerItem(long durationMilliseconds, Context context) {
            this.durationMilliseconds = durationMilliseconds;
            this.text = "";

            // For 5400000 ms, minutes = 90 and seconds = 5400 - 5400 = 0, so the text is the
            // 90-minute plural, a space and the 0-second plural.
            int minutes = (int) (durationMilliseconds / 1000 / 60);
            int seconds = (int) ((durationMilliseconds / 1000) - (minutes * 60));

            if (minutes != 0) {
                this.text += context.getResources().getQuantityString(R.plurals.settings_sleep_timer_minutes_string, minutes, minutes);
                this.text += " ";
            }
            this.text += context.getResources().getQuantityString(R.plurals.settings_sleep_timer_seconds_string, seconds, seconds);
        }

        public String getText() {
            return text;
        }

        public long getDurationMilliseconds() {
            return durationMilliseconds;
        }
    }

    /**
     * False when no dialog has been built yet.
     */
    public boolean dialogIsShowing() {
        if (dialog != null && dialog.isShowing())
            return true;
        return false;
    }

    public void dismissDialog() {
        if (dialog != null)
            dialog.dismiss();
    }
}
