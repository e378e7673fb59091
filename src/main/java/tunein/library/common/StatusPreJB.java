/*
 * Implements the icon hook of Status with the small icon alone, so the large icon id given to the
 * constructor is stored in Status but not read by this class.
 */
package tunein.library.common;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * A notification before Android 4.1: the small icon only.
 */
public class StatusPreJB extends Status {

    public StatusPreJB(boolean ongoing, boolean autoCancel, int iconResId, int smallIconResId, Context context, int id) {
        super(ongoing, autoCancel, iconResId, smallIconResId, context, id);
    }

    @Override
    protected void setIcons(NotificationCompat.Builder builder) {
        builder.setSmallIcon(mSmallIconResId);
    }
}
