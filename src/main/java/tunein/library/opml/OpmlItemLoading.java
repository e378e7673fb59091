/*
 * Shows a placeholder list row with the localized loading message. It reuses the text row's
 * inflation pattern with its own loading layout, reports type 10, and returns itself from getText.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;

import utility.ListViewEx;

public class OpmlItemLoading extends OpmlItemText
{
	public OpmlItemLoading()
	{
		// The name stays empty because getView always displays the guide_loading string resource
		// instead of name.
		super("");
	}
	
    @Override
	public OpmlItemText getText()
	{
		return this;
	}
	
	@Override
	public int getType()
	{
		return 10;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		// Inflates only when no recycled view is offered. If no themed context or inflater is
		// found, convertView stays null and null is returned.
		if(convertView == null)
		{
			//check to see if the parent has a context that we want
			Context c = ListViewEx.detectThemeContext(parent);

			//attempt to inflate with a themed layout inflator first
			LayoutInflater inflater = (c != null) ? (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
			
			if(inflater != null)
			{
				convertView = inflater.inflate(R.layout.list_item_loading, null);
			}
		}
		
		if(convertView != null)
		{
			boolean noPadding = ListViewEx.isNoPaddingWhenNoLogo(parent);
			View padding = convertView.findViewById(R.id.padding);
			// The padding view is hidden when the parent list asks for no padding on rows without
			// a logo.
			padding.setVisibility(noPadding ? View.GONE : View.VISIBLE);

			TextView tv = (TextView)convertView.findViewById(R.id.text);
			
			tv.setText(tv.getContext().getString(R.string.guide_loading));
		}
		
		return convertView;
	}
}
