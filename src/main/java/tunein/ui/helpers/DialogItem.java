/*
 * Represents one row of a settings-style list, with a title, an optional checkbox and a
 * description line. getView binds the row layout from the item's fields and then calls the
 * subclass's onCreate, which can reach the description through getDescriptionView. setChecked and
 * setEnabled update the fields and push the change to the bound views when there are any.
 */
package tunein.ui.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import tunein.library.R;

public abstract class DialogItem
{
	private String title;
	private boolean enabled = true;
	private boolean checked;
	private boolean checkBox;
	private View view;
	private TextView viewDescription;
	private CheckBox viewCheck;
	
	public DialogItem(String title, boolean checkBox)
	{
		this.title = title;
		this.checkBox = checkBox;
	}
	
	public TextView getDescriptionView()
	{
		return viewDescription;
	}
	
	//Warning this maybe invoked with a NULL ViewGroup parent
	public View getView(View convertView, ViewGroup parent)
	{
		// With no convertView and no parent nothing is inflated, yet onCreate still runs, and
		// getDescriptionView then gives whatever an earlier call bound, or null.
		View v = convertView;
		if(v == null && parent != null)
		{
			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.settings_alarm_item, null);
		}
			
		if(v != null)
		{
			TextView text1 = (TextView)v.findViewById(R.id.settings_alarm_title);
			text1.setText(this.title);
			viewDescription = (TextView)v.findViewById(R.id.settings_alarm_description);
			viewCheck = (CheckBox)v.findViewById(R.id.settings_alarm_checkbox);
			viewCheck.setVisibility(checkBox? View.VISIBLE: View.GONE);
			viewCheck.setChecked(checked);
		}
		
		this.onCreate();
		
		// Kept so that setEnabled can update a row that is already on screen.
		view = v;
		if(v != null) v.setEnabled(enabled);
		
		return v;
	}
	
	public boolean isEnabled()
	{
		return enabled;
	}
	
	/**
	 * Toggles the checkbox of a checkbox row; subclasses add what a tap does.
	 */
	public void onClick()
	{
		if(checkBox) setChecked(!checked);
	}
	
	public abstract void onCreate();

	public void setChecked(boolean checked)
	{
		this.checked = checked;
		if(viewCheck != null) viewCheck.setChecked(checked);
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		
		if(view != null)
		{
			view.setEnabled(enabled);
		}
	}
}
