/*
 * Gson-mapped author of an echo, with type, guide id, title and image. addContentValues and
 * fromCursor copy the four fields to and from columns of the same names with the echo_author_
 * prefix.
 */
package tunein.model.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class EchoAuthor {
    @SerializedName("Type")
    public String mType;
    @SerializedName("GuideId")
    public String mGuideId;
    @SerializedName("Title")
    public String mTitle;
    @SerializedName("Image")
    public String mImage;

    public String getGuideId() {
        return mGuideId;
    }

    public String getImageUrl() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public void addContentValues(ContentValues cv) {
        cv.put("echo_author_type", mType);
        cv.put("echo_author_id", mGuideId);
        cv.put("echo_author_title", mTitle);
        cv.put("echo_author_image", mImage);
    }

    /**
     * Throws IllegalArgumentException if any of the four columns is absent. Null column values
     * come back as null fields.
     */
    public void fromCursor(Cursor cursor) {
        mType = cursor.getString(cursor.getColumnIndexOrThrow("echo_author_type"));
        mGuideId = cursor.getString(cursor.getColumnIndexOrThrow("echo_author_id"));
        mTitle = cursor.getString(cursor.getColumnIndexOrThrow("echo_author_title"));
        mImage = cursor.getString(cursor.getColumnIndexOrThrow("echo_author_image"));
    }
}
