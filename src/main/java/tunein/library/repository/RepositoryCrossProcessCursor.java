package tunein.library.repository;

import android.database.CrossProcessCursorWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A history cursor handed out by RepositoryProvider. It keeps its database with it while it is
 * read; the database itself stays open for the repository.
 */
public class RepositoryCrossProcessCursor extends CrossProcessCursorWrapper {
    private final SQLiteDatabase mDatabase;

    public RepositoryCrossProcessCursor(Cursor cursor, SQLiteDatabase database) {
        super(cursor);
        mDatabase = database;
    }
}
