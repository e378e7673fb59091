/*
 * Builds and posts a notification in showBasic from the values fixed at construction: it wraps the
 * intent in a PendingIntent, sets the title, text and flags, lets the subclass add its icons
 * through setIcons, and posts the result under mId. The same id keys both the PendingIntent and
 * the notification, so each later call replaces the earlier notification and its intent.
 */
package tunein.library.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * A status-bar notification with one id; the subclasses set its icons as the Android version
 * shows them.
 */
public abstract class Status {
    protected final boolean mOngoing;
    protected final boolean mAutoCancel;
    protected final int mIconResId;
    protected final int mSmallIconResId;
    protected final Context mContext;
    protected final int mId;

    public Status(boolean ongoing, boolean autoCancel, int iconResId, int smallIconResId, Context context, int id) {
        mOngoing = ongoing;
        mAutoCancel = autoCancel;
        mIconResId = iconResId;
        mSmallIconResId = smallIconResId;
        mContext = context;
        mId = id;
    }

    protected abstract void setIcons(NotificationCompat.Builder builder);

    /**
     * Shows the title and text; a tap starts the intent's activity.
     */
    public void showBasic(Intent intent, String title, String text) {
        // FLAG_UPDATE_CURRENT makes a repeat call with the same id swap in the new intent's extras
        // instead of keeping the old ones; FLAG_IMMUTABLE keeps other apps from filling in the
        // intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, mId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setOngoing(mOngoing)
                .setAutoCancel(mAutoCancel);
        setIcons(builder);

        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(mId, builder.build());
    }
}
