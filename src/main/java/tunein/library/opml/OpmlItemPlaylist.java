/*
 * Represents a playlist entry with a name, a description and a start time. The constructor parses
 * the start timestamp in the given zone or the device zone. getView shows the name and adds the
 * start time, formatted in the device's time style, after the description. The item reports type
 * 12 and returns the guide id it was built with.
 */
package tunein.library.opml;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import tunein.library.R;
import tunein.player.TuneInGuideCategory;

import utility.ListViewEx;

public class OpmlItemPlaylist extends OpmlTwoTextUrlItem
{
	/**
	 * Shared by all instances. Each constructor sets the time zone before parsing; the device's
	 * default zone is used when none is passed.
	 */
	private static final SimpleDateFormat START_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	/**
	 * Stays null when the start string fails to parse, and getView then hides the second line.
	 */
	private Date startDate;
	private String guideId;

	public OpmlItemPlaylist(TuneInGuideCategory category, String text1, String text2, String URL, String guideId,
			String startData, String timeZone)
	{
		super(text1, text2, URL);
		
		setOpmlType(category);
		this.guideId = guideId;

		try
		{
			// The zone on the shared parser is set right before each parse, so a zone left by an
			// earlier instance never applies here. For example, passing "UTC" makes the wall-clock
			// string count as UTC. An unknown zone ID falls back to GMT in TimeZone.getTimeZone.
			if (!TextUtils.isEmpty(timeZone))
				START_DATE_PARSER.setTimeZone(TimeZone.getTimeZone(timeZone));
			else
				START_DATE_PARSER.setTimeZone(TimeZone.getDefault());
			startDate = START_DATE_PARSER.parse(startData);
		}
		catch (ParseException e)
		{
			startDate = null;
		}
	}

	@Override
	public String getGuideId()
	{
		return guideId;
	}

	@Override
	public int getType()
	{
		return 12;
	}

	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// check to see if the parent has a context that we want
			Context c = ListViewEx.detectThemeContext(parent);

			LayoutInflater inflater;
			if (c == null)
				inflater = null;
			else
				inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (inflater != null)
			{
				convertView = inflater.inflate(R.layout.list_item_playlist, null);
			}
		}

		if (convertView != null)
		{
			String text2 = null;
			// The second line is composed only when both a description and a start time exist. For
			// example, description "Live" and a start formatting as 21:00 give "Live (21:00)".
			if (!TextUtils.isEmpty(mDescription) && startDate != null)
			{
				DateFormat df = android.text.format.DateFormat.getTimeFormat(parent.getContext());
				// Formatting in the device zone shows the parsed instant as local time, whatever
				// zone was used to parse it.
				df.setTimeZone(TimeZone.getDefault());
				text2 = mDescription + " (" + df.format(startDate) + ")";
			}

			TextView tv1 = (TextView) convertView.findViewById(R.id.text1);
			TextView tv2 = (TextView) convertView.findViewById(R.id.text2);

			// The name is written only when both views exist and name is non-empty, so a recycled
			// row otherwise keeps its previous first line.
			if (tv1 != null && tv2 != null && !TextUtils.isEmpty(name))
				tv1.setText(name);

			if (!TextUtils.isEmpty(text2))
				tv2.setText(text2);

			tv2.setVisibility(!TextUtils.isEmpty(text2) ? View.VISIBLE : View.GONE);
		}

		return convertView;
	}
}
