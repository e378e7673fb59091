/*
 * Represents a song row built from artist, title, guide id and logo. The constructor trims the
 * fields, composes an "artist | title" description and picks a thumbnail or square logo URL from
 * the configured logo size. getView binds the name, description, logo and a buy button. The button
 * label comes from BuyController, and clicking it calls performBuy, which searches for "artist
 * title". performSearch opens a search on the artist alone. The item reports type 8.
 */
package tunein.library.opml;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tunein.library.R;
import tunein.library.common.Globals;
import tunein.library.common.TuneIn;
import tunein.player.TuneInGuideCategory;
import tunein.ui.actvities.BuyController;
import tunein.ui.helpers.UIUtils;

import utility.ListViewEx;
import utility.LogoLinearLayout;
import utility.Utils;

public class OpmlItemSong extends OpmlTwoTextUrlItem
{
	protected String artist = "";
	protected String artistId = "";
	protected String title = "";
	protected String guideId = "";
	protected String logoUrl = null;
	/**
	 * Each item has its own controller, and its isEnabled decides whether the buy button is
	 * labeled and shown.
	 */
	private BuyController buyController = new BuyController();
	
	
	OpmlItemSong(String text1, String artist, String artistId, String title, String guideId, String logoUrl)
	{
		super(text1, "", null);
		
		// guideId keeps its initial "" when null is passed, so getGuideId never returns null.
		if(guideId != null)
			this.guideId = guideId;

		this.artist = Utils.emptyIfNull(artist).trim();
		this.artistId = Utils.emptyIfNull(artistId).trim();
		this.title = Utils.emptyIfNull(title).trim();
			
		// The description is rebuilt from artist and title only, replacing whatever the superclass
		// set.
		mDescription = "";
		
		// Examples: artist "A" and title "T" give "A | T"; title only gives "T"; artist only gives
		// "A". With both empty, the description is "" and getView hides the second line.
		if (this.artist.length() > 0)
			mDescription += this.artist;
		
		if (this.title.length() > 0)
		{
			if (this.artist.length() > 0)
				mDescription += " | ";
			
			mDescription += this.title;
		}
		
		setOpmlType(TuneInGuideCategory.Songs);
		
		if(guideId != null)
			this.guideId = guideId;
			
		// A logo URL is kept only when both the guide id and the logo URL are non-empty; otherwise
		// logoUrl stays null.
		if(guideId != null && guideId.length() > 0)
		{
			if (logoUrl!= null && logoUrl.length() > 0)
			{
				// If the configured logo size is no larger than the thumbnail size, the thumbnail
				// form of the URL is used; otherwise the square form is used.
				if(Globals.getLogoSize() <= Opml.getThumbnailLogoSize())
					logoUrl = Opml.convertToThumbnail(logoUrl);
				else
					logoUrl = Opml.convertToSquare(logoUrl);
				this.logoUrl = logoUrl;
			}
		}
	}
	
	/**
	 * Joins artist and title with a single space, for example "A T". With one of them missing it
	 * is just the other, and with neither it is "".
	 */
	private String getSearchQuery()
	{
		StringBuilder searchQueryBuilder = new StringBuilder();

		String artistEmptyIfNull = TextUtils.isEmpty(artist) ? "" : artist;
		
		searchQueryBuilder.append(artistEmptyIfNull);
		
		if (!TextUtils.isEmpty(title))
		{
			if (searchQueryBuilder.length() > 0)
			{
				searchQueryBuilder.append(" ");
			}
			searchQueryBuilder.append(title);
		}

		return searchQueryBuilder.toString();
	}
	
	private String getSongContextButtonText(Context context)
	{
		// Returns null when buying is disabled, and getView takes that as the signal to hide the
		// buy button.
		return buyController.isEnabled()? TuneIn.get().getString(
                R.string.buy_song) : null;

	}

	public String getArtist()
	{
		return artist;
	}
	
	public String getArtistId()
	{
		return artistId;
	}

	public String getDesc()
	{
		return mDescription;
	}
	
	@Override
	public String getGuideId()
	{
		return guideId;
	}

	@Override
	public OpmlItemSong getSong()
	{
		return this;
	}
	
	public String getTitle()
	{
		return title;
	}

	@Override
	public int getType()
	{
		return 8;
	}

	@Override
	public View getView(View convertView, ViewGroup parent)
	{
		LogoLinearLayout item = (LogoLinearLayout)convertView;
		
		if(item == null)
		{
			//check to see if the parent has a context that we want
			Context c = ListViewEx.detectThemeContext(parent);
			
			//attempt to inflate with a themed layout inflater first
			LayoutInflater inflater = (c != null) ? (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE) : null;
			
			if(inflater != null)
			{
				item = (LogoLinearLayout)inflater.inflate(R.layout.list_item_song, null);
				UIUtils.addHoverState(c, item);
			}
		}
		
		if(item != null)
		{
			// The themed context is looked up again on every bind, because a recycled row skips
			// the inflation branch. The click listener below captures it for performBuy.
			final Context c = ListViewEx.detectThemeContext(parent);
			item.configure(guideId, logoUrl);
			boolean noPadding = ListViewEx.isNoPaddingWhenNoLogo(parent);
			View padding = item.findViewById(R.id.padding);
			padding.setVisibility(noPadding ? View.GONE : View.VISIBLE);
			// The padding view is handed to the layout only when the parent wants no padding
			// without a logo.
			if(noPadding)
				item.setPaddingView(padding);
			TextView tv1 = (TextView)item.findViewById(R.id.text1);
			TextView tv2 = (TextView)item.findViewById(R.id.text2);
			
			tv1.setText(name);
			tv2.setText(mDescription);
			tv2.setVisibility(mDescription.length() > 0 ? View.VISIBLE : View.GONE);
			
			// Refreshed for every row, so a recycled row shows or hides its logo and padding anew.
			item.updateLogo();
			
			final Button buySongButton = (Button) item.findViewById(R.id.buy_song);
			if (buySongButton != null)
			{
				CharSequence buttonText = getSongContextButtonText(c);
				// The button's visibility is driven by whether a label exists, so a disabled buy
				// controller hides it.
				buySongButton.setVisibility(TextUtils.isEmpty(buttonText) ? View.GONE : View.VISIBLE);
				buySongButton.setText(buttonText);
				// The listener is replaced on every bind, so a recycled button always buys this
				// row's song, reported as coming from the popup menu.
				buySongButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						performBuy(c, BuyController.UISource.POPUP_MENU);
					}
				});
			}
		}
		
		return item;
	}

	public void performBuy(Context context, BuyController.UISource uiSource)
	{
		buyController.buySong(context, getSearchQuery(), uiSource);
	}

	public void performSearch(Context context)
	{
	    // The context must be an Activity; any other Context throws ClassCastException here.
	    Utils.onSearchClick((Activity) context, this.artist);
	}
}
