/*
 * Opens the system calendar's insert-event screen, filled in from the action. The title and the
 * event url (as the description) are added. The begin and end times are computed from the start
 * time and the duration.
 */
package tunein.model.viewmodels.action;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.View;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import tunein.model.viewmodels.IViewModelClickListener;

public class ScheduleAction extends BaseViewModelAction {

    /**
     * Hides the inherited mTitle, so setTitle does not change the calendar event's title.
     */
    @SerializedName("Title") @Expose String mTitle;
    /**
     * Seconds: it is multiplied by 1000 to add to the start time in milliseconds.
     */
    @SerializedName("Duration") @Expose int mDuration;
    @SerializedName("StartTime") @Expose DateTime mDateTime;
    @SerializedName("EventUrl") @Expose String mEventUrl;

    @Override
    public View.OnClickListener getClickListener(IViewModelClickListener viewModelClickListener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();

                Intent intent = new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI);
                intent.putExtra(Events.TITLE, mTitle);
                intent.putExtra(Events.DESCRIPTION, mEventUrl);

                long startTimeMillis = mDateTime.getMillis();
                // For example, a start of 1,000,000 ms and a duration of 1800 give an end of
                // 1,000,000 + 1,800,000 = 2,800,000 ms.
                long endTimeMillis = startTimeMillis + (1000 * mDuration);

                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTimeMillis);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTimeMillis);
                context.startActivity(intent);
            }
        };
    }
}
