/*
 * A cursor exposing at most one string value: one row when a value is given, none when it is null.
 * getString returns that value for any column, numeric getters always return 0, and the column
 * names come from SettingsProvider.COLUMNS.
 */
package tunein.settings;

import android.database.AbstractCursor;

public class SettingsCursor extends AbstractCursor {
    private String mValue = null;

    public SettingsCursor(String value) {
        this.mValue = value;
    }

    @Override // android.database.AbstractCursor, android.database.Cursor
    public String[] getColumnNames() {
        return SettingsProvider.COLUMNS;
    }

    @Override // android.database.AbstractCursor, android.database.Cursor
    public int getCount() {
        // With a null value the count is 0, so moveToFirst returns false and no row is readable.
        return this.mValue == null ? 0 : 1;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public double getDouble(int column) {
        return 0.0d;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public float getFloat(int column) {
        return 0.0f;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public int getInt(int column) {
        return 0;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public long getLong(int column) {
        return 0L;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public short getShort(int column) {
        return (short) 0;
    }

    @Override // android.database.AbstractCursor, android.database.CrossProcessCursor
    public String getString(int column) {
        return this.mValue;
    }

    @Override // android.database.AbstractCursor, android.database.Cursor
    public boolean isNull(int column) {
        // Reports null for every column whenever no value was given.
        return this.mValue == null;
    }

    @Override // android.database.AbstractCursor
    public boolean onMove(int oldPosition, int newPosition) {
        // Only position 0 is reachable, and only when a value exists; every other move is refused.
        return newPosition < getCount() && newPosition >= 0;
    }
}
