/*
 * Shows a single non-selectable line of text, the item name, and serves as the base for other text
 * rows such as the loading row. getView inflates list_item_text only when no view is recycled, and
 * it tolerates layouts that lack the padding, expander or text view. The item reports type 7, and
 * setMultiline controls the expander.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tunein.library.R;

import utility.ListViewEx;

public class OpmlItemText extends OpmlOneTextItem
{
	/**
	 * When true, the expander is GONE and takes no space. When false, it is INVISIBLE and still
	 * reserves its space in the row.
	 */
	protected boolean multiline = false;
	
	public OpmlItemText(String text1)
	{
		super(text1);
	}

	@Override
	public OpmlItemText getText()
	{
	 return this;
	}

	@Override
	public int getType()
	{
		return 7;
	}

	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			//check to see if the parent has a context that we want
			Context c = ListViewEx.detectThemeContext(parent);
			
			//attempt to inflate with a themed layout inflater first
			LayoutInflater inflater = (c != null) ? (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
			
			if(inflater != null)
			{
				convertView = inflater.inflate(R.layout.list_item_text, null);
			}
		}
		
		if(convertView != null)
		{
			boolean noPadding = ListViewEx.isNoPaddingWhenNoLogo(parent);
			View padding = convertView.findViewById(R.id.padding);
			// Each lookup is null-checked because subclasses or recycled rows may supply layouts
			// without these views.
			if(padding != null)
				padding.setVisibility(noPadding ? View.GONE : View.VISIBLE);

			View expander = convertView.findViewById(R.id.expander);
			if(expander != null)
				expander.setVisibility(multiline ? View.GONE : View.INVISIBLE);
			
			TextView tv = (TextView)convertView.findViewById(R.id.text);
			if(tv != null)
				tv.setText(name);
		}
		
		return convertView;
	}
	
	@Override
	public boolean isEnabled()
	{
		return false; // disable the item so that the row selection is disabled
	}
	
	public void setMultiline(boolean multiline)
	{
		this.multiline = multiline;
	}
}
