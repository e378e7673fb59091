/*
 * Represents a named text attribute with a primary flag, and converts whole arrays of them to and
 * from JSON with Gson. Equality and hashing use only name and text.
 */
package tunein.model.viewmodels;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentAttribute {

    @Expose
    @SerializedName("Name")
    public String mName;

    @Expose
    @SerializedName("Text")
    public String mText;

    @Expose
    @SerializedName("IsPrimary")
    public boolean mIsPrimary;

    /**
     * A null array gives null rather than the text "null". HTML escaping is off, so characters
     * such as < and & are written literally instead of as unicode escapes.
     */
    public static String arrayToJson(ContentAttribute[] attributes) {
        String json = null;
        if (attributes == null) {
            json = null;
        } else {
            json = new GsonBuilder().disableHtmlEscaping().create().toJson(attributes);
        }

        return json;
    }

    /**
     * Null or empty input gives null without calling Gson; malformed JSON makes Gson throw.
     */
    public static ContentAttribute[] jsonToArray(String json) {
        ContentAttribute[] attributes = null;
        if (TextUtils.isEmpty(json)) {
            attributes = null;
        } else {
            Gson gson = new Gson();
            attributes = gson.fromJson(json, ContentAttribute[].class);
        }

        return attributes;
    }

    /**
     * mIsPrimary is ignored, so two attributes that differ only in that flag are equal, and
     * hashCode agrees with this.
     */
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        ContentAttribute that = (ContentAttribute)object;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null) {
            return false;
        }

        return mText != null ? mText.equals(that.mText) : that.mText == null;
    }

    public String getName() {
        return mName;
    }

    public String getText() {
        return mText;
    }

    public int hashCode() {
        int hashCode = mName != null ? mName.hashCode() : 0;
        return 31 * hashCode + (mText != null ? mText.hashCode() : 0);
    }

    public boolean isPrimary() {
        return mIsPrimary;
    }
}
