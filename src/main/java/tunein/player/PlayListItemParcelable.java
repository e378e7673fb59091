/*
 * Makes a playlist item parcelable by copying it into a subclass. The copy constructor reads the
 * fields through the item's getters, and writeToParcel writes six strings and two ints in the
 * exact order in which the Parcel constructor passes them back to the superclass constructor.
 */
package tunein.player;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import tunein.media.uap.PlayListItem;

public class PlayListItemParcelable extends PlayListItem implements Parcelable {

    public PlayListItemParcelable(PlayListItem item) {
        super(item.getStreamId(), item.getUrl(), item.getNextGuideId(), item.getNextAction(), item.getSubscribeTemplate(),
                item.getBitRate(), item.getMediaType(), item.getReliability());
    }

    /**
     * Parcel reads are evaluated left to right as arguments, so the argument order here must match
     * the write order in writeToParcel.
     */
    public PlayListItemParcelable(Parcel in) {
        super(in.readString(), //stream id
                in.readString(), // url
                in.readString(), // next guide id
                in.readString(), //next action
                in.readString(), // subscribe template
                in.readInt(), // bit rate
                in.readString(), // media type
                in.readInt() // reliability
        );
    }

    public static final Creator<PlayListItemParcelable> CREATOR = new Creator<PlayListItemParcelable>() {
        public PlayListItemParcelable createFromParcel(Parcel in) {
            return new PlayListItemParcelable(in);
        }

        public PlayListItemParcelable[] newArray(int size) {
            return new PlayListItemParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null and empty strings are both written as "", so an item read back holds "" where the
        // source held null.
        dest.writeString(TextUtils.isEmpty(mStreamId) ? "" : mStreamId);
        dest.writeString(TextUtils.isEmpty(mUrl) ? "" : mUrl);
        dest.writeString(TextUtils.isEmpty(mNextGuideId) ? "" : mNextGuideId);
        dest.writeString(TextUtils.isEmpty(mNextAction) ? "" : mNextAction);
        dest.writeString(TextUtils.isEmpty(mSubscribeTemplate) ? "" : mSubscribeTemplate);
        dest.writeInt(mBitRate);
        dest.writeString(TextUtils.isEmpty(mMediaType) ? "" : mMediaType);
        dest.writeInt(mReliability);
    }
}
