/*
 * Loads advertisement rows from the app's database singleton and turns them into Advertisement
 * objects, each created with the advertisement entity mode. Every static reader opens a cursor,
 * walks it and closes it before returning, so callers never receive an open cursor. retrieveIds
 * and getByType run the same by-type query: the first keeps only the _id column, while the second
 * maps whole rows through getFromCursor.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Advertisement extends Entity
{
	public final static String ADVERTISEMENT_TYPE_BANNER = "banner";
	public final static String TYPE_SKIN = "skin";

	public final static String ENTITY = "advertisement";

	private String mode;
	private String link;

	public Advertisement()
	{
		super(ENTITY);
	}

	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}

	public static ArrayList<Long> retrieveIds(String type)
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(type);

		ArrayList<Long> adIds = new ArrayList<Long>();

		while(cursor.moveToNext())
		{
			adIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
		}

		cursor.close();

		return adIds;
	}

	public static Advertisement getById(long advId) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementById(advId);

		Advertisement advertisement = null;
		// Only the first row is read; when no row matches, the method returns null rather than an
		// empty object.
		if (cursor.moveToFirst())
			advertisement = getFromCursor(cursor);

		cursor.close();

		return advertisement;
	}


	public static List<Advertisement> getByType(String type) {
		List<Advertisement> advertisementList = new ArrayList<Advertisement>();
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAdvertisementsByType(type);

		while(cursor.moveToNext()) {
			advertisementList.add(getFromCursor(cursor));
		}

		cursor.close();

		return advertisementList;
	}

	/**
	 * Maps the row the cursor is currently on, which the caller has already positioned. Columns
	 * are looked up by name, so the query behind the cursor must supply _id, mode, link, type and
	 * photo.
	 */
	private static Advertisement getFromCursor(Cursor cursor) {
		Advertisement advertisement = new Advertisement();
		advertisement.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		advertisement.setMode(cursor.getString(cursor.getColumnIndex("mode")));
		advertisement.setLink(cursor.getString(cursor.getColumnIndex("link")));
		advertisement.setType(cursor.getString(cursor.getColumnIndex("type")));
		advertisement.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));

		return advertisement;
	}

	}
