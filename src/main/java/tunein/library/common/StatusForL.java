package tunein.library.common;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * A notification from Android 5.0 on: the icons of StatusForJB, shown on the lock screen.
 */
public class StatusForL extends StatusForJB {

    public StatusForL(boolean ongoing, boolean autoCancel, int iconResId, int smallIconResId, Context context, int id) {
        super(ongoing, autoCancel, iconResId, smallIconResId, context, id);
    }

    @Override
    protected void setIcons(NotificationCompat.Builder builder) {
        super.setIcons(builder);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
    }
}
