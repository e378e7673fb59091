/*
 * Makes these extras a Parcelable so they can travel inside an AudioStatus. The private
 * constructor, reached only through CREATOR, reads the two booleans through ParcelableUtil and
 * then the stream array, in exactly the order writeToParcel writes them. All fields are plain
 * mutable values with getters and setters, so a sender fills a fresh instance before handing it
 * on; the players shown here pass a new, empty one with each state report.
 */
package tunein.audio.audioservice.model;

import android.os.Parcel;
import android.os.Parcelable;

import tunein.player.PlayListItemParcelable;
import tunein.utils.ParcelableUtil;

/**
 * What goes with the player state in an AudioStatus: whether a recording is running, whether a
 * preroll ad is playing, and the streams the tuned item offers to choose from (null when none).
 */
public class AudioStateExtras implements Parcelable {

    private boolean mIsRecording;

    private boolean mIsPlayingPreroll;

    private PlayListItemParcelable[] mStreamOptions;

    public AudioStateExtras() {
    }

    private AudioStateExtras(Parcel in) {
        // Read in the order writeToParcel writes.
        mIsRecording = ParcelableUtil.readBoolean(in);
        mIsPlayingPreroll = ParcelableUtil.readBoolean(in);
        // A null array written by writeTypedArray comes back as null here, so "no stream options"
        // survives the round trip.
        mStreamOptions = in.createTypedArray(PlayListItemParcelable.CREATOR);
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setIsRecording(boolean isRecording) {
        mIsRecording = isRecording;
    }

    public boolean isPlayingPreroll() {
        return mIsPlayingPreroll;
    }

    public void setIsPlayingPreroll(boolean isPlayingPreroll) {
        mIsPlayingPreroll = isPlayingPreroll;
    }

    public PlayListItemParcelable[] getStreamOptions() {
        return mStreamOptions;
    }

    public void setStreamOptions(PlayListItemParcelable[] streamOptions) {
        mStreamOptions = streamOptions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeBoolean(dest, mIsRecording);
        ParcelableUtil.writeBoolean(dest, mIsPlayingPreroll);
        // Must stay last, matching the read in the constructor; adding a field means adding it at
        // the same place on both sides.
        dest.writeTypedArray(mStreamOptions, flags);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    public static final Creator<AudioStateExtras> CREATOR = new Creator<AudioStateExtras>() {
        @Override
        public AudioStateExtras createFromParcel(Parcel in) {
            return new AudioStateExtras(in);
        }

        @Override
        public AudioStateExtras[] newArray(int size) {
            return new AudioStateExtras[size];
        }
    };

    @Override
    public String toString() {
        // The stream options are left out, so a logged instance shows only the two flags.
        return "AudioStateExtras{" +
                "mIsRecording=" + mIsRecording +
                ", mIsPlayingPreroll=" + mIsPlayingPreroll +
                '}';
    }
}
