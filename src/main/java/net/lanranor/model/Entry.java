/*
 * Builds Entry objects from database cursors. retrieveAllData maps every row of an event's entry
 * query into a list, retrieveData maps the first row of a single-entry query and then loads its
 * author and hyperlinks, and retrievePollOptionsByEntryId turns option rows into Meta objects.
 * Each method gets its cursor from the AppgradeDatabase singleton, reads columns by name and
 * closes the cursor before returning, so a renamed column in those queries breaks the mapping
 * here. Like and poll-answer bookmarks found in joined columns go into the entry's bookmark map
 * under the keys "like" and "poll_answer".
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Entry extends Interaction {

	private String image;
	private String mode;
	private String link;
	private int premium;
	/**
	 * Only retrieveAllData fills this, from the pin_date column; retrieveData leaves it at 0.
	 */
	private long pin_date;

	/**
	 * Passed up as the mode of every Entry. It is also the entity key for database lookups, the
	 * mode of like and poll bookmarks and the mode of poll-option Meta objects.
	 */
	public static final String ENTITY = "entry";

	public Entry() {
		super(ENTITY);
	}

	/**
	 * These are values of the type column. Within this file only TYPE_PERSON_POST is compared, to
	 * decide whether retrieveAllData attaches an author.
	 */
	public static final String TYPE_NEWS = "news";
	public static final String TYPE_TWITTER = "twitter";
	public static final String TYPE_FEATURED = "featured";
	public static final String TYPE_RSS = "rss";
	public static final String TYPE_PUSH = "push";
	public static final String TYPE_POLL = "poll";
	public static final String TYPE_PERSON_POST = "person_post";
	public static final String TYPE_FACEBOOK = "facebook";
	public static final String TYPE_INSTAGRAM = "instagram";
	public static final String TYPE_SHORT_POST = "short_post";

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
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

	public int getPremium() {
		return premium;
	}

	public void setPremium(int premium) {
		this.premium = premium;
	}

	/**
	 * Reads every row the entry query returns for the event and author filter, in cursor order,
	 * into a new list that is empty when there are no rows. Author and like data come from joined
	 * columns in the same row, so no further query runs per entry.
	 */
	public static ArrayList<Entry> retrieveAllData(String eventSlug, long fromPerson) {

		Cursor cursor = AppgradeDatabase.getInstance().retrieveEntries(eventSlug, fromPerson);

		ArrayList<Entry> entries = new ArrayList<Entry>();

		while (cursor.moveToNext()) {
			Entry entry = new Entry();
			entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
			entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			entry.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
			entry.setName(cursor.getString(cursor.getColumnIndex("name")));
			entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
			entry.setType(cursor.getString(cursor.getColumnIndex("type")));
			entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
			entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
			entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));
			entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			// Replaces the info set above with a copy whose line breaks become spaces. The regex
			// tries CRLF first, so "a\r\nb" gives "a b" rather than "a  b".
			String info = cursor.getString(cursor.getColumnIndex("info"));
			if (info != null) {
				info = info.replaceAll("\\r\\n|\\r|\\n", " ");
			}
			entry.setInfo(info);
			// A like id of 0 is taken as no like row; otherwise the like becomes a bookmark linked
			// to this entry's id.
			long likeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
			if (likeId != 0) {
				Bookmark bookmark = new Bookmark();
				bookmark.setId(likeId);
				bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
				bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
				bookmark.setMode(ENTITY);
				bookmark.setLink(String.valueOf(entry.getId()));
				bookmark.setType("like");
				entry.getBookmarks().put("like", bookmark);
			}
			// Only person posts with a non-zero author get a Person, built from the joined person_
			// columns; other types keep fromPerson but no Person object.
			if (entry.getType().equals(Entry.TYPE_PERSON_POST) && entry.getFromPerson() != 0) {
				Person person = new Person();
				person.setId(cursor.getLong(cursor.getColumnIndex("person_id")));
				person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
				person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
				entry.setPerson(person);
			}
			entries.add(entry);
		}
		cursor.close();
		return entries;
	}

	/**
	 * Returns one Meta per option row, carrying only name and info, in cursor order; an entry with
	 * no options yields an empty list.
	 */
	public static List<Meta> retrievePollOptionsByEntryId(long entryId) {

		Cursor cursor = AppgradeDatabase.getInstance().retrievePollOptionsByEntryId(entryId);

		List<Meta> pollOptions = new ArrayList<Meta>();

		while (cursor.moveToNext()) {

			Meta pollOption = new Meta(ENTITY);
			pollOption.setName(cursor.getString(cursor.getColumnIndex("name")));
			pollOption.setInfo(cursor.getString(cursor.getColumnIndex("info")));

			pollOptions.add(pollOption);
		}
		cursor.close();
		return pollOptions;
	}

	/**
	 * Maps only the first row of the by-id query, then runs further queries for the author and
	 * hyperlinks, unlike retrieveAllData, which reads everything from one cursor.
	 */
	public static Entry retrieveData(long id, String eventSlug) {

		Cursor cursor = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, id, eventSlug);

		cursor.moveToFirst();
		Entry entry = new Entry();
		entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		entry.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
		entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
		entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
		entry.setName(cursor.getString(cursor.getColumnIndex("name")));
		entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
		entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
		entry.setType(cursor.getString(cursor.getColumnIndex("type")));
		entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
		entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
		entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

		long fromPersonId = cursor.getLong(cursor.getColumnIndex("from_person"));
		// The author is loaded by its own query through Person.retrieveData for any non-zero
		// from_person, whatever the entry type.
		if (fromPersonId != 0) {

			entry.setFromPerson(fromPersonId);
			entry.setPerson(Person.retrieveData(fromPersonId, entry.getEventSlug()));
		}

		long likeId = cursor.getLong(cursor.getColumnIndex("bookmark_like_id"));
		if (likeId != 0) {
			Bookmark bookmark = new Bookmark();
			bookmark.setId(likeId);
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_like_ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_like_active")));
			bookmark.setMode(ENTITY);
			bookmark.setLink(String.valueOf(entry.getId()));
			bookmark.setType("like");
			entry.getBookmarks().put("like", bookmark);
		}

		// A poll answer id of 0 means no answer. Otherwise the bookmark keeps the chosen value,
		// its info and its ralf id under the key "poll_answer".
		long pollAnswerId = cursor.getLong(cursor.getColumnIndex("bookmark_poll_id"));
		if (pollAnswerId != 0) {
			Bookmark bookmark = new Bookmark();
			bookmark.setId(pollAnswerId);
			bookmark.setValue(cursor.getLong(cursor.getColumnIndex("bookmark_poll_value")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("bookmark_poll_info")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("bookmark_poll_ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("bookmark_poll_active")));
			bookmark.setMode(ENTITY);
			bookmark.setLink(String.valueOf(id));
			bookmark.setType("poll_answer");
			entry.getBookmarks().put("poll_answer", bookmark);
		}
		// Hyperlinks are fetched by this entry's id before the cursor is closed.
		entry.setHyperlinks(Entity.retrieveHyperlinksByEntityId(ENTITY, entry.getId()));
		cursor.close();
		return entry;
	}

	public long getPinDate() {
		return pin_date;
	}

	public void setPinDate(long pinDate) {
		this.pin_date = pinDate;
	}

}
