/*
 * Shows an error row when catalog loading fails. At bind time it asks NetworkSettings whether
 * there is internet, so the title can tell a missing connection apart from a general guide error.
 * The detail line always offers a reload.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;
import tunein.library.common.NetworkSettings;

import utility.ListViewEx;

public class OpmlItemError extends OpmlItem {
   OpmlItemError() {

   }

   @Override
   public OpmlItemError getError() {
      return this;
   }

   @Override
   public int getType() {
      return viewTypeError;
   }

   @Override
   public View getView(View view, ViewGroup parent) {
      View result = view;
      if (view == null) {
         Context context = ListViewEx.detectThemeContext(parent);
         LayoutInflater inflater =
                 context == null ? null : (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         if (inflater != null) {
            // Inflated against the parent so the row gets matching layout params, but not
            // attached, since the list attaches rows itself.
            result = inflater.inflate(R.layout.list_item_error, parent,
                    false);
         }
      }

      // The texts are reset on every bind, so a recycled row picks up the current connectivity
      // state.
      if (result != null) {
         Context context = result.getContext();
         TextView titleText = (TextView) result.findViewById(R.id.text1);
         TextView detailText = (TextView) result.findViewById(R.id.text2);

         if (!NetworkSettings.haveInternet()) {
            titleText.setText(context.getString(R.string.guide_connection_error));
         } else {
            titleText.setText(context.getString(R.string.guide_error));
         }
         detailText.setText(context.getString(R.string.guide_reload));
      }
      return result;
   }
}
