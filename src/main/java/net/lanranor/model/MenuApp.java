/*
 * Reads menu rows from the local database into MenuApp objects for the home screen and the main
 * navigation menu, and answers small lookups such as whether a mode and link pair is the first
 * main-menu entry. configMainMenu also rebuilds an Android Menu from the main-menu rows, turning
 * each row into a checkable item with its icon. While the per-event preference flag isLeadMenuNew
 * is unset or true, it marks the lead item with a coloured tag through showNewTag. Icons are
 * stored as names and resolved to resource ids through ResourceManager.
 */
package net.lanranor.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class MenuApp extends Entity {
	public static final String ENTITY = "menu";

	public static final String TYPE_HOME_MENU = "home_menu";
	public static final String TYPE_MAIN_MENU = "main_menu";
	
	public static final String META_HOME_BUTTON_SUBTITLE = "home_button_subtitle";
	public static final String META_BACKGROUND_IMAGE = "background_image";
	
	private String mode;
	private int sort;
	private String subtitle;
	private String link;
	/**
	 * Android resource id resolved from the stored icon name, not the name itself.
	 */
	private int icon;
	
	public MenuApp() {
		super(ENTITY);
	}
	
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	// ************************
	// Static Method
	// ************************

	public static boolean isFirstMenu(final String mode, final String link) {
		final AppgradeDatabase db = AppgradeDatabase.getInstance();
		final Cursor cMenu = db.retrieveFirstMenu(MenuApp.TYPE_MAIN_MENU);
		// Short-circuit order matters: if there is no first main-menu row, moveToFirst is false
		// and the columns are never read, so the result is false.
		boolean result = ((cMenu.moveToFirst()) &&
				(cMenu.getString(cMenu.getColumnIndex("mode")).equals(mode)) &&
				(cMenu.getString(cMenu.getColumnIndex("link")).equals(link)));
		cMenu.close();
		
		return result;
	}
	
	public static MenuApp retrieveMenuByLink(String link) {
		final AppgradeDatabase db = AppgradeDatabase.getInstance();
		final Cursor cMenu = db.retrieveMenuByLink(link);
		MenuApp menuApp = new MenuApp();
		// Only mode is filled; with no matching link the returned MenuApp has a null mode.
		if(cMenu.moveToFirst())
			menuApp.setMode(cMenu.getString(cMenu.getColumnIndex("mode")));
		cMenu.close();
		
		return menuApp;
	}
	
	public static List<MenuApp> retrieveHomeMenu() {
		final List<MenuApp> menuAppList = new ArrayList<MenuApp>();
		final AppgradeDatabase db = AppgradeDatabase.getInstance();
		final Cursor cMenuItem = db.retrieveHomeMenu();
		while (cMenuItem.moveToNext()) {
			MenuApp menuApp = new MenuApp();
			menuApp.setId(cMenuItem.getLong(cMenuItem.getColumnIndex("_id")));
			menuApp.setType(cMenuItem.getString(cMenuItem.getColumnIndex("type")));
			menuApp.setName(cMenuItem.getString(cMenuItem.getColumnIndex("name")));
			menuApp.setInfo(cMenuItem.getString(cMenuItem.getColumnIndex("info")));
			menuApp.setMode(cMenuItem.getString(cMenuItem.getColumnIndex("mode")));
			menuApp.setLink(cMenuItem.getString(cMenuItem.getColumnIndex("link")));
			menuApp.setSort(cMenuItem.getInt(cMenuItem.getColumnIndex("sort")));
			// Home items use the timeline-button icon set, while the main menu uses getMenuIcon.
			menuApp.setIcon(ResourceManager.getTimelineButtonIcon(cMenuItem.getString(cMenuItem.getColumnIndex("icon"))));
			menuApp.setSubtitle(cMenuItem.getString(cMenuItem.getColumnIndex("subtitle")));
			
			menuAppList.add(menuApp);
		}
		cMenuItem.close();

		return menuAppList;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public static List<MenuApp> configMainMenu(final Menu navMenu) {
		
		final AppgradeDatabase db = AppgradeDatabase.getInstance();
		final Cursor cMenu = db.retrieveMenuByType(MenuApp.TYPE_MAIN_MENU);
		
		List<MenuApp> menuAppList = new ArrayList<MenuApp>();
		
		// Clearing first lets the method be called again without leaving duplicate items in the
		// navigation menu.
		navMenu.clear();
		int count = 0;
		while (cMenu.moveToNext()) {
			MenuApp menuApp = new MenuApp();
			menuApp.setId(cMenu.getLong(cMenu.getColumnIndex("_id")));
			menuApp.setType(cMenu.getString(cMenu.getColumnIndex("type")));
			menuApp.setName(cMenu.getString(cMenu.getColumnIndex("name")));
			menuApp.setInfo(cMenu.getString(cMenu.getColumnIndex("info")));
			menuApp.setMode(cMenu.getString(cMenu.getColumnIndex("mode")));
			menuApp.setLink(cMenu.getString(cMenu.getColumnIndex("link")));
			menuApp.setSort(cMenu.getInt(cMenu.getColumnIndex("sort")));
			menuApp.setIcon(ResourceManager.getMenuIcon(cMenu.getString(cMenu.getColumnIndex("icon"))));
			
			menuAppList.add(menuApp);
			
			// The item id is the row _id cast to int, its order is the row position in the cursor,
			// and its title is the info column rather than the name.
			MenuItem menuItem = navMenu.add(0, (int) menuApp.getId(), count, menuApp.getInfo());
			menuItem.setIcon(menuApp.getIcon());
			menuItem.setCheckable(true);
			/********* Lead Onboarding **********/
			Context context = AppgradeApplication.getContext();
			SharedPreferences userPreferences = context.getSharedPreferences(AppgradeApplication.getCurrentEventSlug(), Context.MODE_PRIVATE);
			// Read from the preferences file named after the current event slug; the default true
			// means the tag shows until something stores false under this key.
			boolean isLeadMenuNew = userPreferences.getBoolean("isLeadMenuNew", true);
			if(menuApp.getMode().equals("lead") && isLeadMenuNew)
				showNewTag(menuItem);
			/************************************/
			count++;
		}
		
		cMenu.close();
		
		return menuAppList;
	}

	private static void showNewTag(MenuItem menuItem) {
		String menuName = menuItem.getTitle().toString();
		// Twelve spaces separate the title from the tag text.
		String spaceFix = "            ";	// padding between the title and the tag
		menuName += spaceFix;
		String newStr = ResourceManager.getString(R.string.lead_onboard_menu_tag);
		menuName += newStr + " ";
		
		SpannableString spanText = new SpannableString(menuName);
		BackgroundColorSpan spanBKColor = new BackgroundColorSpan(AppgradeApplication.listSectionColor);
		// The span covers the last newStr.length()+2 characters: one padding space, the tag, and
		// the trailing space. For a title "Leads" and a tag "NEW", the string is 5+12+3+1 = 21
		// long, so the span runs from 16 to 21.
		spanText.setSpan(spanBKColor, menuName.length()-(newStr.length()+2), menuName.length(), 0);
		ForegroundColorSpan spanFrontColor = new ForegroundColorSpan(Color.WHITE);
		spanText.setSpan(spanFrontColor, menuName.length()-(newStr.length()+2), menuName.length(), 0);
		
		menuItem.setTitle(spanText);
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Only webview entries can open without selection, and then only when
	 * WebView.shouldOpenDirectly accepts the link.
	 */
	public boolean shouldOpenWithoutSelect() {
		if(mode.equals("webview")){
			return WebView.shouldOpenDirectly(link);
		}else {
			return false;
		}
	}
}
