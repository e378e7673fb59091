/*
 * Converts between Bundles and string maps, and stores booleans in a Parcel as ints, for use by
 * Parcelable code.
 */
package tunein.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.Map;

public class ParcelableUtil {
	public static SimpleArrayMap<String, String> fromStringBundle(Bundle bundle) {
	    SimpleArrayMap<String, String> map = new SimpleArrayMap<String, String>();
	    for (String key : bundle.keySet()) {
	        // Bundle.getString gives null for a value that is not a String, so such keys map to
	        // null.
	        map.put(key, bundle.getString(key));
	    }
	    return map;
	}

	public static Map<String, String> fromStringBundleAsMap(Bundle bundle) {
	    Map<String, String> map = new ArrayMap<String, String>();
	    for (String key : bundle.keySet()) {
	        map.put(key, bundle.getString(key));
	    }
	    return map;
	}

	public static boolean readBoolean(Parcel in) {
		// Pairs with writeBoolean's 1/0 encoding; any value other than 1 reads as false.
		return in.readInt() == 1;
	}

	public static Bundle toBundle(Map<String, String> map) {
	    Bundle b = new Bundle(map.size());
	    for (Map.Entry<String, String> entry : map.entrySet()) {
	        b.putString(entry.getKey(), entry.getValue());
	    }
	    return b;
	}

	public static void writeBoolean(Parcel dest, boolean value) {
		dest.writeInt(value ? 1 : 0);
	}
}
