/*
 * Represents a scheduled program. The constructor parses the start timestamp and adds a duration
 * in seconds to get the end time, storing both as Dates and as epoch milliseconds for getStart and
 * getEnd. getView fills an empty description with a start-to-end time range in the device's time
 * format. It shows that range on the first line and the name beneath it. The item reports type 4
 * and has a profile.
 */
package tunein.library.opml;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tunein.library.R;
import tunein.player.TuneInGuideCategory;

import utility.ListViewEx;

public class OpmlItemSchedule extends OpmlTwoTextUrlItem
{
	/**
	 * The parser is shared and no zone is set here, so timestamps are read in the JVM default time
	 * zone.
	 */
	protected static final SimpleDateFormat sdfParse = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	private String mGuideId;
	protected Date startDate = null;
	protected Date endDate = null;
	/**
	 * start and end stay 0 when parsing fails, because they are assigned only after both dates are
	 * computed.
	 */
	protected long start = 0;
	protected long end = 0;

	OpmlItemSchedule(TuneInGuideCategory category, String guideId, String text1, String text2, String startDate, String seconds, String URL)
	{
		super(text1, URL, text2);
		
		setOpmlType(category);
		mGuideId = guideId;

		try
		{
            this.startDate = sdfParse.parse(startDate);

            Calendar c = Calendar.getInstance();
            c.setTime(this.startDate);
            // The duration is in seconds; for example, a start of 20:00:00 with "3600" gives an
            // end of 21:00:00. A non-numeric duration throws, and the catch below then clears both
            // dates even though the start had parsed.
            int dur = Integer.parseInt(seconds);
            c.add(Calendar.SECOND, dur);
            endDate = c.getTime();

			start = this.startDate.getTime();
			end = endDate.getTime();
		}
		catch (Exception e)
		{
			this.startDate = null;
			endDate = null;
		}
	}
	
	public long getEnd()
	{
		return end;
	}
	
	@Override
    public String getGuideId()
    {
   	 return mGuideId;
    }
	
	@Override
	public OpmlItemSchedule getSchedule()
	{
		return this;
	}

	public long getStart()
	{
		return start;
	}

	@Override
	public int getType()
	{
		return 4;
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
				convertView = inflater.inflate(R.layout.list_item_schedule, null);
			}
		}

		if(convertView != null)
		{
			// The range is built only when the description is empty and both dates exist. It is
			// stored back into mDescription, so later binds reuse it, for example "8:00 PM - 9:00
			// PM".
			if(((mDescription == null) || (mDescription.length()== 0)) &&
				(startDate != null) && (endDate != null) && 
				(parent != null))
			{
		        DateFormat df = android.text.format.DateFormat.getTimeFormat(parent.getContext());
		        mDescription = df.format(startDate) + " - " + df.format(endDate);
			}

			TextView tv1 = (TextView)convertView.findViewById(R.id.text1);
			TextView tv2 = (TextView)convertView.findViewById(R.id.text2);
			
			// The layout is swapped compared with other rows: the description or time range goes
			// on the first line and the name on the second. The second line is hidden whenever the
			// description is empty.
			tv1.setText(mDescription);
			tv2.setText(name);
			tv2.setVisibility(mDescription.length() > 0 ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean hasProfile()
	{
		return true;
	}
}
