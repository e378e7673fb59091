/*
 * Holds echo data for an item, filled by Gson from JSON through the annotated fields or built
 * directly from a scope and two item ids, and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the same eight fields in the same order, so
 * a new field has to be added at the same position in both.
 */
package tunein.player;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EchoInfo implements Parcelable {

    @SerializedName("CanEcho")
    @Expose
    public boolean mCanEcho;
    @SerializedName("EchoCount")
    @Expose
    public int mEchoCount;
    @SerializedName("FeedTag")
    @Expose
    public String mFeedTag;
    @SerializedName("Scope")
    @Expose
    public String mScope;
    @SerializedName("SourceItemId")
    @Expose
    public String mSourceItemId;
    @SerializedName("TargetItemId")
    @Expose
    public String mTargetItemId;
    @SerializedName("Url")
    @Expose
    public String mUrl;

    /**
     * The only field without Gson annotations; it is set by the parcel constructor or directly,
     * and is carried through the parcel with the rest.
     */
    public String mItemToken;

    public static final Creator<EchoInfo> CREATOR = new Creator<EchoInfo>() {
        public EchoInfo createFromParcel(Parcel in) {
            return new EchoInfo(in);
        }

        public EchoInfo[] newArray(int size) {
            return new EchoInfo[size];
        }
    };

    /**
     * Leaves the echo flag false, the count 0 and the feed tag, item token and URL null.
     */
    public EchoInfo(String scope, String targetItemId, String sourceItemId) {
        mScope = scope;
        mTargetItemId = targetItemId;
        mSourceItemId= sourceItemId;
    }

    public EchoInfo(Parcel in) {
        // The flag travels as the string "true" or "false" from writeToParcel; parseBoolean turns
        // anything else, including null, into false.
        mCanEcho = Boolean.parseBoolean(in.readString());
        mEchoCount = in.readInt();
        mFeedTag = in.readString();
        mScope = in.readString();
        mTargetItemId = in.readString();
        mSourceItemId = in.readString();
        mItemToken = in.readString();
        mUrl = in.readString();
    }

    public boolean canEcho() {
        return mCanEcho;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEchoCount() {
        return mEchoCount;
    }

    public String getFeedTag() {
        return mFeedTag;
    }

    public String getScope() {
        return mScope;
    }

    public String getSourceItemId() {
        return mSourceItemId;
    }

    public String getTargetItemId() {
        return mTargetItemId;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(String.valueOf(mCanEcho));
        parcel.writeInt(mEchoCount);
        parcel.writeString(mFeedTag);
        parcel.writeString(mScope);
        parcel.writeString(mTargetItemId);
        parcel.writeString(mSourceItemId);
        parcel.writeString(mItemToken);
        parcel.writeString(mUrl);
    }
}
