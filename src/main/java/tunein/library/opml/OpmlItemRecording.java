/*
 * Represents a saved recording as an audio item in the Library category, carrying a recording id,
 * an SD-card flag and an optional tag. getView binds the logo, the texts and, while
 * RecordingFragment.showMoreOptions is set, a checkbox. A click on that checkbox flips mIsChecked
 * and reports to the registered OnItemCheckListener. getAudio returns null and getRecording
 * returns this, so a caller probing those accessors gets only the recording view of the item. The
 * item reports type 6.
 */
package tunein.library.opml;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tunein.library.R;
import tunein.player.TuneInGuideCategory;
import tunein.recordings.RecordingTag;
import tunein.ui.actvities.fragments.RecordingFragment;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.LogoLinearLayout;

public class OpmlItemRecording extends OpmlItemAudio
{
	/**
	 * Set through setRecordingTag. When the tag is present and its alias is non-empty, the alias
	 * is shown instead of name.
	 */
	private RecordingTag mRecordingTag;
	private String mRecordingId = "";
	private boolean mStoredOnSdcard = false;
	/**
	 * Selection lives on the item rather than the row view, so it survives view recycling; getView
	 * redraws the icon from it on every bind.
	 */
	private boolean mIsChecked;
	private OnItemCheckListener mOnItemCheckListener;
	
	public interface OnItemCheckListener{
		public void onItemCheck(boolean checked, String recordingId);
	}

	public OpmlItemRecording(String text1, String URL, String recId, boolean aOnSdcard, String guideId, String logoUrl)
	{
		super(TuneInGuideCategory.Library, text1, URL, null, guideId, logoUrl, false, null);
		
		mIsChecked = false;
		mRecordingId = recId;
		mStoredOnSdcard = aOnSdcard;
	}
	
	@Override
	public OpmlItemAudio getAudio()
	{
		return null;
	}
	
	@Override 
	public OpmlItemRecording getRecording()
	{
		return this;
	}
	
	public String getRecordingId()
	{
		return mRecordingId;
	}
	
	public RecordingTag getRecordingTag()
	{
		return mRecordingTag;
	}
	
	@Override
	public int getType()
	{
		return 6;
	}
	
	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		// This cast requires any recycled view to be a LogoLinearLayout, as list_item_audio
		// inflates; any other view type throws ClassCastException.
		LogoLinearLayout item = (LogoLinearLayout)convertView;
				
		if(item == null)
		{
			//check to see if the parent has a context that we want
			Context context = ListViewEx.detectThemeContext(parent);
			
			//attempt to inflate with a themed layout inflater first
			LayoutInflater inflator = (context != null) ? (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
			
			if(inflator != null)
			{
				item = (LogoLinearLayout) inflator.inflate(R.layout.list_item_audio, null);
				UIUtils.addHoverState(context, item);
			}
		}
		
		if(item != null)
		{
			// Binds the guide id and logo URL to the row, and updateLogo below then refreshes the
			// shown logo for this item.
			item.configure(mGuideId, mLogoUrl);
			
			TextView tv1 = (TextView)item.findViewById(R.id.text1);
			TextView tv2 = (TextView)item.findViewById(R.id.text2);
			
			
			String text1 = null;
			if(mRecordingTag != null)
				text1 = mRecordingTag.getAlias();
			
			
			// Falls back to the item name when there is no tag, or when the tag's alias is null or
			// empty.
			if(TextUtils.isEmpty(text1))
				text1 = name;
			tv1.setText(text1);

			tv2.setText(mDescription);
			tv2.setVisibility(mDescription.length() > 0 ? View.VISIBLE : View.GONE);
			
			item.updateLogo();
			
			if(RecordingFragment.showMoreOptions)
			{
				View mCheckBox = item.findViewById(R.id.checkbox_button);
				
				if(mCheckBox != null)
				{
					mCheckBox.setVisibility(View.VISIBLE);
					final ImageView checkIcon = (ImageView)item.findViewById(R.id.checkbox_icon);
					if(isChecked())
						checkIcon.setImageResource(R.drawable.checkmark_green);
					else
						checkIcon.setImageResource(R.drawable.checkmark_gray);

					mCheckBox.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							// The icon is flipped first, then the listener is told, then the state
							// is toggled. The listener therefore receives the state from before
							// the click. For example, clicking an unchecked item shows the green
							// mark, passes false to the listener, and then sets mIsChecked to
							// true.
							if(isChecked())
								checkIcon.setImageResource(R.drawable.checkmark_gray);
							else
								checkIcon.setImageResource(R.drawable.checkmark_green);
							// A listener is optional; without one, only the icon and mIsChecked
							// change.
							if(mOnItemCheckListener != null)
								mOnItemCheckListener.onItemCheck(isChecked(), mRecordingId);
							setChecked(!isChecked());
							
						}
					});
				}
			}
		}

		return item;
	}
	
	public boolean isChecked()
	{
		return mIsChecked;
	}
	
	public boolean isStoredOnSdCard()
	{
		return mStoredOnSdcard;
	}
	
	public void setChecked(boolean checked)
	{
		mIsChecked = checked;
	}
	
	public void setOnItemCheckListener(OnItemCheckListener l)
	{
		mOnItemCheckListener = l;
	}
	
	public void setRecordingTag(RecordingTag tag)
	{
		mRecordingTag = tag;
	}
}
