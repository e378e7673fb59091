/*
 * Holds a presentation's layout name and optional matrix settings parsed from JSON by Gson. It
 * copies them to and from ContentValues and Cursor columns, and maps the layout name onto a
 * PresentationType.
 */
package tunein.model.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Presentation {
	public enum PresentationType {
		Tile,
		Gallery,
		Matrix,
		Prompt,
		PlayTile,
		Unknown,
		Locked,
		LockedPlayTile, 
		PremiumOnDemandTile,
	    LivePlaylistTile,
	    PlaylistTile,	
	    PremiumTile
	}
	
	public static class Matrix {
		@SerializedName("ItemsPerColumn")
		public int mItemsPerColumn;
	}
	
	@Expose
	@SerializedName("Layout")
	public String mLayout;
	
	@Expose
	@SerializedName("Matrix")
	public Matrix mMatrix;

	public void addContentValues(ContentValues values) {
		addContentValues(values, "layout");
	}

	/**
	 * Only the layout column name varies with field. The items_per_column column is always the one
	 * used, and it is left out when there is no Matrix.
	 */
	public void addContentValues(ContentValues values, String field) {
		values.put(field, mLayout);
		if (mMatrix != null) {
			values.put("items_per_column", mMatrix.mItemsPerColumn);
		}
	}

	public void fromCursor(Cursor cursor) {
		fromCursor(cursor, "layout");
	}

	public void fromCursor(Cursor cursor, String field) {
		String layout = cursor.getString(cursor.getColumnIndexOrThrow(field));
		if (!TextUtils.isEmpty(layout)) {
			mLayout = layout;
			int itemsPerColumn = cursor.getInt(cursor.getColumnIndexOrThrow("items_per_column"));
			// A stored 0 counts as no Matrix, so a Matrix whose mItemsPerColumn is 0 is read back
			// from the database as null.
			if (itemsPerColumn != 0) {
				mMatrix = new Matrix();
				mMatrix.mItemsPerColumn = itemsPerColumn;
			}
			
		}
	}
	
	public PresentationType getPresentationType() {
		// Check whether this model presentation type is compatible with the supported PresentationTypes.
		PresentationType type = PresentationType.Unknown;
		if (mLayout != null) {
			try {
				// valueOf matches exact, case-sensitive names, so "Gallery" gives Gallery while
				// "gallery" throws and stays Unknown.
				type = PresentationType.valueOf(mLayout);			
			} catch (IllegalArgumentException e) {
				// If not compatible, the type remains unknown.
			}
		}		
		return type;
	}
}
