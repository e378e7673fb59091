package tunein.library.common;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * A notification on Android 4.1 to 4.4: the small icon and the large icon beside the text.
 */
public class StatusForJB extends Status {

    public StatusForJB(boolean ongoing, boolean autoCancel, int iconResId, int smallIconResId, Context context, int id) {
        super(ongoing, autoCancel, iconResId, smallIconResId, context, id);
    }

    @Override
    protected void setIcons(NotificationCompat.Builder builder) {
        builder.setSmallIcon(mSmallIconResId);
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mIconResId));
    }
}
