/*
 * Renders a section header row that shows the item's name and never reacts to taps. Both new and
 * recycled rows get the name on every bind.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;
import tunein.services.featureprovider.FeatureProviderUtils;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;

public class OpmlItemHeader extends OpmlOneTextItem {
   public OpmlItemHeader(String name) {
      super(name);
   }

   @Override
   public OpmlItemHeader getHeader() {
      return this;
   }

   @Override
   public int getType() {
      return viewTypeHeader;
   }

   @Override
   public View getView(View view, ViewGroup parent) {
      Context context = ListViewEx.detectThemeContext(parent);
      View result = view;

      if (result == null) {
         LayoutInflater inflater =
                 context == null ? null : (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         if (inflater != null) {
            // A feature provider may supply another layout under the given key;
            // list_item_container is the fallback.
            result = inflater.inflate(FeatureProviderUtils.getResourceId("FeatureProvider.Activitiy.Layouts.ListItemGroup", R.layout.list_item_container, context), null);
            UIUtils.addHoverState(context, result);
         }
      }

      if (result != null) {
         TextView text = (TextView) result.findViewById(R.id.text);
         text.setText(name);
      }
      return result;
   }

   /**
    * Always disabled, overriding the category-based rule in OpmlItem, so a header can never be
    * selected even when its category would allow it.
    */
   @Override
   public boolean isEnabled() {
      return false;
   }
}
