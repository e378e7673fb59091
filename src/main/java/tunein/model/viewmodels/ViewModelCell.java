/*
 * Row model filled from JSON by Gson. It holds a cell's title, subtitle, images, date, header,
 * expander, badge, lock and visibility flags, and the actions it runs. A tap resolves to the
 * listener of the first action in mViewModelCellAction that offers one. A long press opens the
 * options menu of mLongPressAction through the click listener. Two static helpers turn string keys
 * into drawable ids, one for status icons and one for small images.
 */
package tunein.model.viewmodels;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

import tunein.library.R;
import tunein.model.viewmodels.action.BaseViewModelAction;

public abstract class ViewModelCell extends ViewModel
		implements IViewModelLongClickAction,
		IViewModelQuickLaunchAction {
	@Expose
	@SerializedName("Action")
	public ViewModelCellAction mViewModelCellAction;

	@Expose
	@SerializedName("Expander")
	@Nullable
	public ExpanderContent mExpanderContent;

	@Expose
	@SerializedName("Date")
	DateTime mDateTime;

	@Expose
	@SerializedName("Header")
	@Nullable
	ViewModelCellHeader mHeader;

	@Expose
	@SerializedName("Subtitle")
	String mSubtitle;

	@Expose
	@SerializedName("LogoUrl")
	protected String mLogoUrl;

	@Expose
	@SerializedName("ImageKey")
	String mImageKey;

	@Expose
	@SerializedName("ImageUrl")
	protected String mImageUrl;

	@Expose
	@SerializedName("LongPressAction")
	ViewModelCellLongPressAction mLongPressAction;

	@Expose
	@SerializedName("QuickLaunchAction")
	ViewModelCellQuickAction mQuickAction;

	@Expose
	@SerializedName("Badge")
	ViewModelBadge mBadge;

	/**
	 * Boxed, so it is null when the JSON lacks the field; isLocked treats null as false.
	 */
	@Expose
	@SerializedName("IsLocked")
	Boolean mIsLocked;

	@Expose
	@SerializedName("ReferenceId")
	public String mReferenceId;

	/**
	 * Null when the JSON lacks IsVisible. isVisible returns it as is, and setVisible always stores
	 * a non-null value.
	 */
	@Expose
	@SerializedName("IsVisible")
	public Boolean mIsVisible;

	/**
	 * Maps the key to an index, then the index to a drawable id. An unknown key keeps index -1 and
	 * returns 0. Example: "grow" gives index 6 and ondemand_grow_icon. A null key throws
	 * NullPointerException, as a switch on a null String does.
	 */
	public static int getStatusDrawableForKey(String key) {
		int id = 0;
		int keyIndex = -1;
		switch (key) {
			case "shrink":
				keyIndex = 7;
				break;
			case "newPlaybackItem":
				keyIndex = 0;
				break;
			case "grow":
				keyIndex = 6;
				break;
			case "playedProgress1":
				keyIndex = 1;
				break;
			case "playedProgress2":
				keyIndex = 2;
				break;
			case "playedProgress3":
				keyIndex = 3;
				break;
			case "playedProgress4":
				keyIndex = 4;
				break;
			case "completedPlaybackItem":
				keyIndex = 5;
				break;
			default:
				break;
		}

		switch (keyIndex) {
			case 0:
				id = R.drawable.ondemand_newplaybackitem_status;
				break;
			case 1:
				id = R.drawable.ondemand_playedprogress1_status;
				break;
			case 2:
				id = R.drawable.ondemand_playedprogress2_status;
				break;
			case 3:
				id = R.drawable.ondemand_playedprogress3_status;
				break;
			case 4:
				id = R.drawable.ondemand_playedprogress4_status;
				break;
			case 5:
				id = R.drawable.ondemand_completedplaybackitem_status;
				break;
			case 6:
				id = R.drawable.ondemand_grow_icon;
				break;
			case 7:
				id = R.drawable.ondemand_shrink_icon;
		}
		return id;
	}

	/**
	 * Uses the same two-step lookup as getStatusDrawableForKey. A null view or an empty key does
	 * nothing, and an unknown key leaves the image unchanged because imageId stays 0. Example:
	 * "recommended" gives index 4 and p_star_light.
	 */
	public static void showImageForKey(String key, ImageView imageView) {
		if ((imageView != null) && (!TextUtils.isEmpty(key))) {
			int keyIndex = -1;
			int imageId = 0;
			switch (key) {
				case "bubble":
					keyIndex = 9;
					break;
				case "trophy":
					keyIndex = 7;
					break;
				case "premium":
					keyIndex = 0;
					break;
				case "hot":
					keyIndex = 3;
					break;
				case "rss":
					keyIndex = 10;
					break;
				case "news":
					keyIndex = 11;
					break;
				case "note":
					keyIndex = 5;
					break;
				case "clock":
					keyIndex = 2;
					break;
				case "local":
					keyIndex = 1;
					break;
				case "microphone":
					keyIndex = 6;
					break;
				case "recommended":
					keyIndex = 4;
					break;
				case "playbook":
					keyIndex = 12;
					break;
				case "location":
					keyIndex = 8;
					break;
				default:
					break;
			}

			switch (keyIndex) {
				case 0:
					imageId = R.drawable.p_premium_light;
					break;
				case 1:
					imageId = R.drawable.p_local_light;
					break;
				case 2:
					imageId = R.drawable.p_clock_light;
					break;
				case 3:
					imageId = R.drawable.p_hot_light;
					break;
				case 4:
					imageId = R.drawable.p_star_light;
					break;
				case 5:
					imageId = R.drawable.p_note_light;
					break;
				case 6:
					imageId = R.drawable.p_microphone_light;
					break;
				case 7:
					imageId = R.drawable.p_trophy_light;
					break;
				case 8:
					imageId = R.drawable.p_location_light;
					break;
				case 9:
					imageId = R.drawable.p_bubble_light;
					break;
				case 10:
					imageId = R.drawable.p_rss_light;
					break;
				case 11:
					imageId = R.drawable.p_news_light;
					break;
				case 12:
					imageId = R.drawable.p_book_light;
			}
			if (imageId > 0) {
				imageView.setImageResource(imageId);
			}
		}
	}

	/**
	 * True only when a long-press action with a menu exists, which matches the check inside
	 * getLongClickListener.
	 */
	public boolean canLongClick() {
		boolean canLongClick = false;
		if (this.mLongPressAction != null
				&& this.mLongPressAction.menu != null) {
			canLongClick = true;
		}
		return canLongClick;
	}

	/**
	 * Returns an empty string, never null, when there is no badge or no badge key.
	 */
	public String getBadgeKey() {
		String key = "";
		if (this.mBadge != null && this.mBadge.badgeKey != null) {
			key = this.mBadge.badgeKey;
		}
		return key;
	}

	/**
	 * Walks the actions in order and stamps each non-null one with the cell title before asking it
	 * for a listener. It stops at the first non-null listener, and the result is null when there
	 * are no actions or none yields a listener. Actions after the chosen one keep their old
	 * titles.
	 */
	public View.OnClickListener getClickListener(
			IViewModelClickListener clickListener) {
		View.OnClickListener onClickListener = null;
		if (mViewModelCellAction != null) {
			for (BaseViewModelAction localBaseViewModelAction : this.mViewModelCellAction
					.getActions()) {
				if (localBaseViewModelAction != null) {
					localBaseViewModelAction.setTitle(this.mTitle);
					onClickListener = localBaseViewModelAction
							.getClickListener(clickListener);
					if (onClickListener != null) {
						break;
					}
				}
			}
		}
		return onClickListener;
	}

	public DateTime getDateTime() {
		return this.mDateTime;
	}

	public ExpanderContent getExpanderContent() {
		return this.mExpanderContent;
	}

	@Nullable
	public ViewModelCellHeader getHeader() {
		return this.mHeader;
	}

	public String getImageKey() {
		return this.mImageKey;
	}

	public String getImageUrl() {
		return this.mImageUrl;
	}

	public String getLogoUrl() {
		return this.mLogoUrl;
	}

	public String getLogoUrlForToolbarColor() {
		return null;
	}

	/**
	 * Always returns a listener, even when there is no menu. The listener returns true when there
	 * is no menu or click listener, and also after the menu has been requested.
	 */
	public View.OnLongClickListener getLongClickListener(
			final IViewModelClickListener clickListener) {
		return new View.OnLongClickListener() {
			public boolean onLongClick(View paramAnonymousView) {
				// A null long-press action, menu or click listener leaves nothing to open.
				boolean needSkipClick = (mLongPressAction == null)
						|| (mLongPressAction.menu == null)
						|| (clickListener == null);
				boolean isSkipClick = false;
				if (needSkipClick) {
					isSkipClick = true;
				} else {
					// Tags the view with this cell before handing it to onOptionsMenu.
					paramAnonymousView.setTag(ViewModelCell.this);
					clickListener
							.onOptionsMenu(mLongPressAction.menu,
									paramAnonymousView);
					isSkipClick = true;
				}
				// Returning true consumes the long press, so Android does not also deliver a
				// click.
				return isSkipClick;
			}
		};
	}

	public ViewModelCellQuickAction getQuickAction() {
		return this.mQuickAction;
	}

	public String getReferenceId() {
		return this.mReferenceId;
	}

	public String getSubtitle() {
		return this.mSubtitle;
	}

	public String getToolbarImageUrl() {
		return null;
	}

	public boolean isExpanderContentExpanded() {
		boolean isExpanded = false;
		if (this.mExpanderContent != null) {
			isExpanded = this.mExpanderContent.getIsExpanded();
		}
		return isExpanded;
	}

	public boolean isLocked() {
		boolean locked = false;
		if (this.mIsLocked != null && this.mIsLocked.booleanValue()) {
			locked = true;
		}
		return locked;
	}

	public Boolean isVisible() {
		return this.mIsVisible;
	}

	/**
	 * Does nothing when there is no expander, so isExpanderContentExpanded then stays false.
	 */
	public void setExpanderContentIsExpanded(boolean isExpanded) {
		if (this.mExpanderContent != null) {
			this.mExpanderContent.setIsExpanded(isExpanded);
		}
	}

	public void setLogoUrl(String logoUrl) {
		this.mLogoUrl = logoUrl;
	}

	public void setSubtitle(String subtitle) {
		this.mSubtitle = subtitle;
	}

	public void setViewModelCellAction(ViewModelCellAction viewModelCellAction) {
		this.mViewModelCellAction = viewModelCellAction;
	}

	public void setVisible(boolean paramBoolean) {
		this.mIsVisible = Boolean.valueOf(paramBoolean);
	}
}
