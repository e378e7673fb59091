/*
 * Binds cursor rows of recently played items to inflated row_recent views. newView inflates a row
 * and attaches a ViewHolder for its title cell. bindView reuses that holder for whichever row the
 * view now shows, setting the holder's model to the row's guide id and its title to the row's
 * title.
 */
package tunein.adapters.browse;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;

import utility.ViewHolder;

/**
 * Rows of the recently played list, one per recents row; each row's ViewHolder model is the
 * item's guide id.
 */
public class RecentsAdapter extends CursorAdapter {

    public RecentsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_recent, parent, false);
        view.setTag(new ViewHolder<String>(view, new int[] { R.id.row_square_cell_title }, null));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = ViewHolder.from(view);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "guideId"
        // or "title" column.
        holder.setModel(cursor.getString(cursor.getColumnIndexOrThrow("guideId")));
        TextView title = holder.getTextView(R.id.row_square_cell_title);
        if (title != null) {
            title.setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
    }
}
