/*
 * Supplies the list row that invites the user to add a custom URL. ActivityBrowserEventListener
 * recognises this item by its type and shows the add-custom-URL alert when it is tapped. The row's
 * title and description are fixed strings, set once when the row is inflated.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;

import utility.ListViewEx;

public class OpmlAddCustomUrltem extends OpmlItem {
   @Override
   public View getView(View view, ViewGroup parent) {
      // A recycled view is returned as it is, because its texts never change after inflation.
      if (view != null) {
         return view;
      }

      View result = view;

      Context context = ListViewEx.detectThemeContext(parent);
      LayoutInflater inflater =
              context == null ? null : (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      if (inflater != null) {
         // Picks the dark layout when the parent list is in black mode. When no theme context or
         // inflater is available, the method returns null.
         ViewGroup layout = ListViewEx.isBlack(parent) ?
                 (ViewGroup) inflater.inflate(R.layout.list_item_add_custom_url_dark, null) :
                 (ViewGroup) inflater.inflate(R.layout.list_item_add_custom_url, null);

         if (layout != null) {
            TextView title = (TextView) layout.findViewById(R.id.add_custom_url_title);
            TextView desc = (TextView) layout.findViewById(R.id.add_custom_url_desc);

            if (title != null) {
               title.setText(context.getString(R.string.add_custom_url_title));
            }

            if (desc != null) {
               desc.setText(context.getString(R.string.add_custom_url_desc));
            }
         }

         result = layout;
      }

      return result;
   }
}
