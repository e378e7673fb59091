/*
 * Binds a list of configs to an action-bar Menu: each config's title is set on the item with the
 * same id. When a config names a glow button id, the button with that id inside the item's action
 * view gets the shared click listener. Items are looked up through a MenuItemHolder wrapped around
 * the menu, so the constructor sets the menu and listener before init runs.
 */
package tunein.ui.actvities;

import android.support.v4.view.MenuItemCompat;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;

import utility.MenuItemHolder;

public class ActionBarController {
	
	public static class ActionBarMenuItemConfig {
		public ActionBarMenuItemConfig(int menuItemId, String title, int glowButtonId) {
			mMenuItemId = menuItemId;
			mTitle = title;
			mGlowButtonId = glowButtonId;
		}
		public int mMenuItemId;
		public String mTitle;
		public int mGlowButtonId;
	}
	
	/**
	 * Keyed by menu item id, so a later config with the same id replaces the earlier one.
	 */
	private SparseArray<ActionBarMenuItemConfig> mConfigsByMenuItem = new SparseArray<>();
	private Menu mMenu = null;
	private MenuItemHolder mMenuItemHolder = null;
	private View.OnClickListener mOnClickListener = null;

	public ActionBarController(Menu menu, ArrayList<ActionBarMenuItemConfig> menuItems, View.OnClickListener onClickListener) {
		
		mMenu = menu;
		mOnClickListener = onClickListener;
		
		mMenuItemHolder = new MenuItemHolder(mMenu);
		
		init(menuItems);
	}
	
	private void initMenuItem(ActionBarMenuItemConfig config) {
		
		mConfigsByMenuItem.put(config.mMenuItemId, config);
		
		MenuItem item = mMenuItemHolder.findItem(config.mMenuItemId);
		if(item != null) {
			item.setTitle(config.mTitle);
			
			// A glow button id of zero or less means no button is wired. Only an item that has an
			// action view can hold one.
			if(config.mGlowButtonId > 0) {
				View rootView = MenuItemCompat.getActionView(item);
				if(rootView != null) {
					ImageButton glowButton = (ImageButton)rootView.findViewById(config.mGlowButtonId);
					if(glowButton != null) {
						glowButton.setOnClickListener(mOnClickListener);
					}
				}
			}
		}
	}
	
	public MenuItem getMenuItem(int id) {
		return mMenuItemHolder.findItem(id);
	}
	
	public void init(ArrayList<ActionBarMenuItemConfig> menuItems) {
		for(ActionBarMenuItemConfig con : menuItems) {
			initMenuItem(con);
		}
	}
	
	public void setMenuItemVisible(int id, boolean visible) {
		MenuItem item = mMenuItemHolder.findItem(id);
		if(item != null) {
			item.setVisible(visible);
			// Enabled is forced to true whether the item is being shown or hidden.
			item.setEnabled(true);
		}
	}
	

}
