/*
 * Collects a recommendation card's values through chained setters, each of which only stores its
 * value and returns the same builder, and turns them into a notification in build. setContext has
 * to be called before build, since the compat builder is created from mContext; any value left
 * unset reaches that builder as null or 0.
 */
package tunein.leanback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

/**
 * Builds the notifications that the TV home screen shows as recommendation cards.
 */
public class RecommendationBuilder {
    private Context mContext;
    private int mSmallIcon;
    private int mId;
    private Bitmap mBitmap;
    private String mTitle;
    private String mDescription;
    private PendingIntent mIntent;

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return this;
    }

    public RecommendationBuilder setId(int id) {
        mId = id;
        return this;
    }

    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        mIntent = intent;
        return this;
    }

    /**
     * Each call reads the current fields into a new notification, marked ongoing so the user can't
     * swipe it away, local only so it is not bridged to other devices, and given the
     * recommendation category.
     */
    public Notification build() {
        return new NotificationCompat.BigPictureStyle(
                new NotificationCompat.Builder(mContext)
                        .setContentTitle(mTitle)
                        .setContentText(mDescription)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setLocalOnly(true)
                        .setOngoing(true)
                        .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                        .setLargeIcon(mBitmap)
                        .setSmallIcon(mSmallIcon)
                        .setContentIntent(mIntent))
                .build();
    }
}
