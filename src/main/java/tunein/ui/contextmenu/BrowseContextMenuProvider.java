/*
 * Builds a long-press menu for a browse list row with one play entry per stream format of the
 * row's audio item, then plays the chosen stream. initContextMenu keeps a StreamInfo for each
 * accepted format in availbleStreams and gives each menu item an order equal to its index there.
 * handleContextItemSelection reads that order back to pick the stream, so it needs initContextMenu
 * to have run for the same menu.
 */
package tunein.ui.contextmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;

import audio.playlist.StreamInfo;

import java.util.ArrayList;

import tunein.helpers.PlaybackHelper;
import tunein.library.R;
import tunein.library.opml.OpmlItem;
import tunein.library.opml.OpmlItemAudio;

import utility.ListViewEx;

public class BrowseContextMenuProvider implements IContextMenuProvider
{
	protected final Context ctx;
	private ArrayList<StreamInfo> availbleStreams;
	
	public BrowseContextMenuProvider(Context context)
	{
		super();

		this.ctx = context;
	}
	
	public boolean handleContextItemSelection(MenuItem item)
	{
		ContextMenuCommand cmd = ContextMenuCommand.values()[item.getItemId()];
		if(ContextMenuHelper.extractContextOpmlItem(item) != null && cmd.equals(ContextMenuCommand.ChooseStream))
		{
			// The order was the stream's index when its item was added; an order past the end of
			// the list returns false.
			int ctxOrder = item.getOrder();
			if(availbleStreams != null && !availbleStreams.isEmpty() && ctxOrder < availbleStreams.size())
			{
				StreamInfo stream = availbleStreams.get(ctxOrder);
				PlaybackHelper.playItem(ctx, stream.getGuideId(), true);
				
				return true;
			}
		}
		
		return false;
	}
	
	public boolean initContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
	{
		if(view != null)
		{
			ListViewEx list = (ListViewEx)view;
			Object o = list.getItemAtPosition(((AdapterContextMenuInfo)menuInfo).position);
			
			OpmlItemAudio aiv = null;
			String[] strings = null;
			if(o instanceof OpmlItem)
			{
				aiv = ((OpmlItem)o).getAudio();
				
				if(aiv != null)
				{
					strings = aiv.getStreamFormats();
				}
			}
			
			if(aiv != null && strings != null)
			{
				String title = ((OpmlItem)o).getName();
				menu.setHeaderTitle(title);
				
				if(availbleStreams == null)
				{
					availbleStreams = new ArrayList<StreamInfo>();
				}
				else
				{
					availbleStreams.clear();
				}
				
				for(int i=0; i<strings.length; i++)
				{
					String stream = strings[i];
					if(!TextUtils.isEmpty(stream))
					{
						// A format such as "128/mp3" splits into 128 and "mp3"; "mp3" alone or
						// "a/b/c" gives the wrong count and is skipped.
						String[] streamStrings = stream.split("/");
						if(streamStrings != null && streamStrings.length == 2)
						{
							try
							{
								String url = aiv.getUrl()+"&stream="+strings[i];
								StreamInfo info = new StreamInfo(Integer.parseInt(streamStrings[0]), streamStrings[1], aiv.getGuideId(), aiv.getName(), url, aiv.getOpmlType());
								availbleStreams.add(info);
								
								String menuTitle = ctx.getString(R.string.menu_play) + " " + stream;
								// The order is the new entry's index even when earlier formats
								// were skipped, which keeps menu orders and list indices aligned.
								menu.add(Menu.NONE, ContextMenuCommand.ChooseStream.ordinal(), availbleStreams.size() - 1, menuTitle);
							}
							catch(NumberFormatException e)
							{
								// A non-numeric first part, as in "hi/mp3", fails before the add,
								// so nothing is stored for that format.
								continue;
							}
						}
					}
				}
				
				return true;
			}
		}
		
		return false;
	}
}
