/*
 * Models a bookmark record as an AsyncEntity whose type holds one of the TYPE_ kinds, and whose
 * mode and link identify another entity. Bookmarks move between components through a Parcel, with
 * their own fields written and read after AsyncEntity's in one fixed order. Static readers query
 * the database singleton, build Bookmark objects from cursor rows and close each cursor before
 * returning. Other helpers map rating values 1 to 5 to colors and display strings, and turn
 * recommendation bookmarks into lightweight entity objects keyed by a running counter.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Bookmark extends AsyncEntity implements Parcelable
{
	// Modes
	public final static String ENTITY = "bookmark";
	public final static String OWNER_USER = "userbookmark";
	public final static String OWNER_TEAM = "teambookmark";

	// types
    public final static String TYPE_FAVORITE = "favorite";
    public final static String TYPE_ALARM = "alarm";
    public final static String TYPE_RSVP = "rsvp";
	public final static String TYPE_READ = "read";
	public final static String TYPE_VISITED = "visited";
	public final static String TYPE_RATING = "rating";
    public final static String TYPE_ACCESSED = "accessed";
	public final static String TYPE_LIKE = "like";
	public final static String TYPE_COMMENT = "comment";
    public final static String TYPE_POLL_ANSWER = "poll_answer";
    public final static String TYPE_CONFIRMATION = "confirmation";
    public final static String TYPE_RECOMMENDATION = "recommendation";
	
	/**
	 * Entity mode of the bookmarked item; retrieveRandomRecommendations passes it with link to
	 * retrieveEntityById.
	 */
	private String mode;
	private long value;
	protected long fromPerson;
    private long lastUpdate;
    private long pub_date;
    private long temp_link;
	private Person person;
	/**
	 * Held as a String; retrieveRandomRecommendations parses it with Long.valueOf, so for those
	 * rows it must hold a decimal id.
	 */
	private String link;
	
	// values of rating feedback colors (1-5)
	public final static int ratingColor1 = ResourceManager.getColor(R.color.rating1);
	/**
	 * These colors are resolved once, when the class is first initialised, so ResourceManager must
	 * already be able to look up colors at that point; hashRatingColors only copies them.
	 */
	public final static int ratingColor2 = ResourceManager.getColor(R.color.rating2);
	public final static int ratingColor3 = ResourceManager.getColor(R.color.rating3);
	public final static int ratingColor4 = ResourceManager.getColor(R.color.rating4);
	public final static int ratingColor5 = ResourceManager.getColor(R.color.rating5);

	public Bookmark()
	{
		super(ENTITY);
	}

    /**
     * Reads fields in exactly the order writeToParcel writes them, after AsyncEntity's own fields;
     * changing one side without the other shifts every later field.
     */
    protected Bookmark(Parcel pc)
    {
        super(pc);

        mode = pc.readString();
        link = pc.readString();
        temp_link = pc.readLong();
        value = pc.readLong();
        lastUpdate = pc.readLong();
        pub_date = pc.readLong();
        // Person's class loader is passed so the nested Parcelable can be rebuilt; a person
        // written as null comes back as null.
        person = pc.readParcelable(Person.class.getClassLoader());
        fromPerson = pc.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int i)
    {
        super.writeToParcel(out, i);

        out.writeString(mode);
        out.writeString(link);
        out.writeLong(temp_link);
        out.writeLong(value);
        out.writeLong(lastUpdate);
        out.writeLong(pub_date);
        out.writeParcelable(person, i);
        out.writeLong(fromPerson);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

	public String getMode()
	{
		return mode;
	}

	public void setMode(String mode)
	{
		this.mode = mode;
	}
	
	public String getLink()
	{
		return link;
	}

	public void setLink(String link)
	{
		this.link = link;
	}
	
	public long getValue()
	{
		return value;
	}

	public void setValue(long value)
	{
		this.value = value;
	}
	
	public long getLastUpdate()
	{
		return this.lastUpdate;
	}
	
	public void setLastUpdate(long lastUpdate)
	{
		this.lastUpdate = lastUpdate;
	}
	
	public long getFromPerson()
	{
		return fromPerson;
	}

	public void setFromPerson(long fromPerson)
	{
		this.fromPerson = fromPerson;
	}

	public Person getPerson()
	{
		return person;
	}

	public void setPerson(Person person)
	{
		this.person = person;
	}
	
	public long getPubDate()
	{
		return pub_date;
	}
	
	public void setPubDate(long pub_date)
	{
		this.pub_date = pub_date;
	}

	public long getTempLink() {
		return temp_link;
	}

	public void setTempLink(long tempLink) {
		this.temp_link = tempLink;
	}

	/**
	 * Uses the application's current event slug.
	 */
	public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity)
	{
		return retrieveSingleBookmarksByEntityId(entity, AppgradeApplication.getCurrentEventSlug());
	}
	
	// support single bookmarks only
	public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(final Entity entity, final String eventSlug)
	{	
		// Builds one Bookmark per row and keys the map by type, so when several rows share a type
		// the last row read replaces the earlier ones. For example, two favorite rows leave only
		// the second. The map is empty when nothing matches, and from_person and the sync flag are
		// not read, so they keep their defaults.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity, eventSlug);
		
		HashMap<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();
		
		while(cursor.moveToNext())
		{
			Bookmark bookmark = new Bookmark();
			bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			bookmark.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			bookmarks.put(bookmark.getType(), bookmark);
		}
		
		cursor.close();
		
		return bookmarks;
	}

	public static HashMap<String, Bookmark> retrieveRatingByAsyncEntityId(final AsyncEntity entity, final String eventSlug)
	{
		// Uses the same row mapping as retrieveSingleBookmarksByEntityId but goes through the
		// AsyncEntity query. It also reads from_person and the sync flag, and it leaves the event
		// slug unset.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByAsyncEntityId(entity, eventSlug);

		HashMap<String, Bookmark> bookmarks = new HashMap<String, Bookmark>();

		while(cursor.moveToNext())
		{
			Bookmark bookmark = new Bookmark();
			bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmark.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmark.setName(cursor.getString(cursor.getColumnIndex("name")));
			bookmark.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmark.setTempLink(cursor.getLong(cursor.getColumnIndex("temp_link")));
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmark.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			bookmark.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			// Only a stored 1 counts as synced; 0 or any other number reads as false.
			bookmark.setSynced(cursor.getInt(cursor.getColumnIndex("sync")) == 1);
			bookmarks.put(bookmark.getType(), bookmark);
		}

		cursor.close();

		return bookmarks;
	}

	/**
	 * Builds a new map on each call from the cached color constants, keyed by rating 1 to 5.
	 */
	public static HashMap<Integer, Integer> hashRatingColors() {
		HashMap<Integer, Integer> colorMap =  new HashMap<Integer, Integer>();
		colorMap.put(1, ratingColor1);
		colorMap.put(2, ratingColor2);
		colorMap.put(3, ratingColor3);
		colorMap.put(4, ratingColor4);
		colorMap.put(5, ratingColor5);

		return colorMap;
	}

	/**
	 * Returns a raw HashMap with Integer keys 1 to 5 and String values. The strings are looked up
	 * on each call, so the text follows the current resources.
	 */
	public static HashMap hashRatingQualification() {
		HashMap qualificationMap = new HashMap<Integer, String>();

        qualificationMap.put(1, ResourceManager.getString(R.string.lead_rating_1));
        qualificationMap.put(2, ResourceManager.getString(R.string.lead_rating_2));
        qualificationMap.put(3, ResourceManager.getString(R.string.lead_rating_3));
        qualificationMap.put(4, ResourceManager.getString(R.string.lead_rating_4));
        qualificationMap.put(5, ResourceManager.getString(R.string.lead_rating_5));

		return qualificationMap;
	}


	/**
	 * Same shape as hashRatingQualification, with review wording running from very bad at 1 to
	 * excellent at 5.
	 */
	public static HashMap hashRatingReview() {
		HashMap ratingMap = new HashMap<Integer, String>();
        ratingMap.put(1, ResourceManager.getString(R.string.rating_very_bad));
        ratingMap.put(2, ResourceManager.getString(R.string.rating_bad));
        ratingMap.put(3, ResourceManager.getString(R.string.rating_average));
        ratingMap.put(4, ResourceManager.getString(R.string.rating_good));
        ratingMap.put(5, ResourceManager.getString(R.string.rating_excellent));

		return ratingMap;
	}

    public static int getRecommendationCount()
    {
        return AppgradeDatabase.getInstance().getRecommendationCount();
    }

	/**
	 * For each recommendation bookmark, looks up the entity named by its mode and numeric link and
	 * builds a minimal object holding name, id, type and photo. Keys are multiples of seed in row
	 * order: with seed 3, the first resolved entity gets key 3 and the second gets 6. Bookmarks
	 * whose lookup finds no row are skipped and do not advance the counter. With a seed of 0 every
	 * key is 0, so only the last entity remains.
	 */
	public static HashMap<Integer, Entity> retrieveRandomRecommendations(final int seed) {
		Cursor bookmarkCursor = AppgradeDatabase.getInstance().retrieveRandomRecommendations();

		int n = 0;
		HashMap<Integer, Entity> recommendationMap = new HashMap<Integer, Entity>();

		while (bookmarkCursor.moveToNext())
		{
			String mode = bookmarkCursor.getString(bookmarkCursor.getColumnIndex("mode"));
			String link = bookmarkCursor.getString(bookmarkCursor.getColumnIndex("link"));
			// link must hold a decimal id here, because Long.valueOf throws on anything else.
			Cursor entityCursor = AppgradeDatabase.getInstance().retrieveEntityById(mode, Long.valueOf(link));

			if (entityCursor.moveToFirst()) {
				// load entity
				long id = entityCursor.getLong(entityCursor.getColumnIndex("_id"));
				String eType = entityCursor.getString(entityCursor.getColumnIndex("type"));
				String eName = entityCursor.getString(entityCursor.getColumnIndex("name"));
				String ePhoto;

				// Companies and persons keep their image in a photo column, and every other mode
				// keeps it in attachment_source, so the entity query must supply the matching
				// column.
				if (mode.equals("company") || mode.equals("person"))
					ePhoto = entityCursor.getString(entityCursor.getColumnIndex("photo"));
				else
					ePhoto = entityCursor.getString(entityCursor.getColumnIndex("attachment_source"));

				long onGoingStartDate = 0;
				long onGoingEndDate = 0;
				String personCompanyName = "";
				if (mode.equals("ongoing"))  {
					// Both dates are scaled by 1000 before being set on the OnGoing object; for
					// example, a column value of 1500 becomes 1500000.
					onGoingStartDate = entityCursor.getLong(entityCursor.getColumnIndex("startdate")) * 1000;
					onGoingEndDate = entityCursor.getLong(entityCursor.getColumnIndex("enddate")) * 1000 ;
				} else if (mode.equals("person")) {
					// Only persons carry a company name; for every other mode it stays an empty
					// string.
					personCompanyName = entityCursor.getString(entityCursor.getColumnIndex("company_name"));
				}
				n = n + seed;

				if (mode.equals("ongoing")) {
					OnGoing ongoing = new OnGoing();
					ongoing.setName(eName);
					ongoing.setId(id);
					ongoing.setType(eType);
					ongoing.setPhoto(ePhoto);
					ongoing.setStartDate(onGoingStartDate);
					ongoing.setEndDate(onGoingEndDate);
					recommendationMap.put(n, ongoing);
				} else if (mode.equals("person")) {
					Person person = new Person();
					person.setName(eName);
					person.setId(id);
					person.setType(eType);
					person.setPhoto(ePhoto);
					person.setCompanyName(personCompanyName);
					recommendationMap.put(n, person);
				} else {
					// Any mode other than ongoing or person becomes a plain Entity carrying that
					// mode string.
					Entity entity = new Entity(mode);
					entity.setName(eName);
					entity.setId(id);
					entity.setType(eType);
					entity.setPhoto(ePhoto);
					recommendationMap.put(n, entity);
				}
			}

			// Closed on every pass, whether or not the entity row was found.
			entityCursor.close();
		}

		bookmarkCursor.close();

		return recommendationMap;
	}

	/**
	 * Required by Parcelable; createFromParcel delegates to the Parcel constructor, so it reads
	 * fields in the order writeToParcel writes them.
	 */
	public static final Creator<Bookmark> CREATOR = new Creator<Bookmark>()
    {
        @Override
        public Bookmark createFromParcel(Parcel in)
        {
            return new Bookmark(in);
        }

        @Override
        public Bookmark[] newArray(int size)
        {
            return new Bookmark[size];
        }
    };
}
