/*
 * Holds one aggregated metric group: the category, name and label strings plus the sum, maximum
 * and sample count. The fields are final, and the class is Parcelable, so a report can be carried
 * inside an Intent to another process.
 */
package tunein.analytics.metrics;

import android.os.Parcel;
import android.os.Parcelable;

public class MetricReport implements Parcelable {

    /**
     * Android uses this creator to rebuild reports when the list is read back from a Parcel.
     */
    public static final Parcelable.Creator<MetricReport> CREATOR = new Parcelable.Creator<MetricReport>() {
        @Override
        public MetricReport createFromParcel(Parcel source) {
            return new MetricReport(source);
        }

        @Override
        public MetricReport[] newArray(int size) {
            return new MetricReport[size];
        }
    };

    private final String mCategory;
    private final String mName;
    private final String mLabel;
    private final long mSum;
    private final long mMax;
    private final int mSamples;

    /**
     * Fields are read in exactly the order writeToParcel writes them: three strings, two longs and
     * an int. Changing one method without the other would shift values into the wrong fields.
     */
    private MetricReport(Parcel in) {
        mCategory = in.readString();
        mName = in.readString();
        mLabel = in.readString();
        mSum = in.readLong();
        mMax = in.readLong();
        mSamples = in.readInt();
    }

    public MetricReport(String category, String name, String label, long sum, long max, int samples) {
        mCategory = category;
        mName = name;
        mLabel = label;
        mSum = sum;
        mMax = max;
        mSamples = samples;
    }

    @Override public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLabel() {
        return mLabel;
    }

    public long getMax() {
        return mMax;
    }

    public String getName() {
        return mName;
    }

    public int getSamples() {
        return mSamples;
    }

    public long getSum() {
        return mSum;
    }

    /**
     * Null strings are allowed: writeString records the null and readString returns it.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategory);
        dest.writeString(mName);
        dest.writeString(mLabel);
        dest.writeLong(mSum);
        dest.writeLong(mMax);
        dest.writeInt(mSamples);
    }
}
