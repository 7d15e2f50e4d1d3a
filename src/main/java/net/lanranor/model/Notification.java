/*
 * Loads notifications from the local database, either as a list for an event slug and pub date or
 * as one by id, and builds each with its like and comment counts. Each row's joined bookmark_like_
 * columns become a single "like" Bookmark in the notification's bookmark map when bookmark_like_id
 * is non-zero. The list loader flattens line breaks in the info text to spaces. The single loader
 * keeps the text as stored and also loads the notification's hyperlinks.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Notification extends Interaction {
	public static final String ENTITY = "notification";

	private String mode;
	private String link;
	
	public Notification() {
		super(ENTITY);
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	// ************************
	// Static Method
	// ************************

	public static ArrayList<Notification> retrieveAllData(String slug, long pubDate) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrieveNotifications(slug, pubDate);
		ArrayList<Notification> notificationList = new ArrayList<Notification>();
		
		while(cursor.moveToNext()) {
			Notification notification = new Notification();
			notification.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			notification.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			notification.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			notification.setName(cursor.getString(cursor.getColumnIndex("name")));
			notification.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			notification.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			notification.setLink(cursor.getString(cursor.getColumnIndex("link")));
			notification.setType(cursor.getString(cursor.getColumnIndex("type")));
			notification.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
			notification.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
			
			// Replace line breaks with spaces
			String info = cursor.getString(cursor.getColumnIndex("info"));
			if (info != null) {
				// CRLF is matched before lone CR or LF, so "a\r\nb" becomes "a b" with one space
				// rather than two.
				info = info.replaceAll("\\r\\n|\\r|\\n", " ");
			}
			notification.setInfo(info);
			
			// Single Bookmark Like
			long bookmarkLikeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
			// A zero bookmark_like_id means the row has no like bookmark, and the map is left
			// without a "like" entry.
			if (bookmarkLikeId != 0) {
				Bookmark bookmark = new Bookmark();
				bookmark.setId(bookmarkLikeId);
				bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
				bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
				bookmark.setMode(Notification.ENTITY);
				// The bookmark points back at this notification through the notification mode and
				// its id as a string.
				bookmark.setLink(String.valueOf(notification.getId()));
				bookmark.setType("like");
				
				notification.getBookmarks().put("like", bookmark);
			}
			
			notificationList.add(notification);
		}
		cursor.close();
		
		return notificationList;
	}

	public static Notification retrieveData(long notificationId, String eventSlug) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrieveNotificationById(notificationId, eventSlug);
		// The moveToFirst result is ignored, so the id and slug must match a row or the reads
		// below fail.
		cursor.moveToFirst();
		
		Notification notification = new Notification();
		notification.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		notification.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
		notification.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
		notification.setName(cursor.getString(cursor.getColumnIndex("name")));
		notification.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		notification.setMode(cursor.getString(cursor.getColumnIndex("mode")));
		notification.setLink(cursor.getString(cursor.getColumnIndex("link")));
		notification.setType(cursor.getString(cursor.getColumnIndex("type")));
		notification.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
		notification.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
		
		// Single Bookmark Like
		long bookmarkLikeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
		if (bookmarkLikeId != 0) {
			Bookmark bookmark = new Bookmark();
			bookmark.setId(bookmarkLikeId);
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
			bookmark.setMode(Notification.ENTITY);
			bookmark.setLink(String.valueOf(notification.getId()));
			bookmark.setType("like");
			
			notification.getBookmarks().put("like", bookmark);
		}
		
		//Hyperlinks
		notification.setHyperlinks(Entity.retrieveHyperlinksByEntityId(ENTITY, notification.getId()));
		
		cursor.close();
		
		return notification;
	}
}
