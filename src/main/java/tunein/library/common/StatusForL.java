package tunein.library.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * A notification from Android 5.0 on: the small icon, the large icon, shown on the lock screen.
 */
public class StatusForL extends Status {

    public StatusForL(boolean ongoing, boolean autoCancel, int iconResId, int smallIconResId, Context context, int id) {
        super(ongoing, autoCancel, iconResId, smallIconResId, context, id);
    }

    @Override
    protected void setIcons(NotificationCompat.Builder builder) {
        builder.setSmallIcon(mSmallIconResId);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mIconResId));
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
}
