/*
 * Holds ad, profile and user info parsed from JSON, but persists only the user name and
 * subscription status, in two userinfo_ columns.
 */
package tunein.model.common;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tunein.billing.SubscriptionStatus;
import tunein.model.profile.properties.Profile;
import tunein.model.user.UserInfo;

public class Properties {
	@SerializedName("Ads")
	@Expose
	public Ads mAds;
	
	@SerializedName("Profile")
	public Profile profile;
	
	@SerializedName("UserInfo") 
	public UserInfo userInfo;
	
	private static String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	/**
	 * Writes nothing when userInfo is null. The subscription is stored as its toString() text.
	 */
	public void addContentValues(ContentValues values) {
		if (userInfo != null) {
			values.put("userinfo_username", userInfo.getUsername());
			values.put("userinfo_subscription", userInfo.getSubscriptionStatus().toString());
		}
	}
	
	/**
	 * Always builds a new UserInfo, and rebuilds the subscription from the stored text through the
	 * SubscriptionStatus string constructor.
	 */
	public void fromCursor(Cursor cursor) {
		userInfo = new UserInfo();
		userInfo.username = getString(cursor, "userinfo_username");
		SubscriptionStatus status = new SubscriptionStatus(getString(cursor, "userinfo_subscription"));
		userInfo.setSubscriptionStatus(status);
	}
}
