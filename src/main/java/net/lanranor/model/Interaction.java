/*
 * Adds social counters, an author and a comment list to Entity, and carries them across Android
 * Parcels. The Parcel constructor must read fields in exactly the order writeToParcel writes them,
 * after Entity's own part: person, pub date, likes, comments, comment list, then author id.
 * Changing one side without the other shifts every later value. retrieveCommentsByEntityId loads
 * an entity's comments as Bookmark objects, each with a Person built from the same row.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Interaction extends Entity implements Parcelable {

	private int likes;
	private long pub_date;
	private int comments;
	/**
	 * Starts as an empty list in the mode constructor, so a new Interaction does not hand out null
	 * here unless setCommentList(null) is called.
	 */
	private ArrayList<Bookmark> commentList;

	public Interaction(String mode) {
		super(mode);
		commentList = new ArrayList<Bookmark>();
	}

	protected Interaction(Parcel in) {
		super(in);
		// Person is read with its own class loader so that its Parcelable creator can be found.
		person = in.readParcelable(Person.class.getClassLoader());
		pub_date = in.readLong();
		likes = in.readInt();
		comments = in.readInt();
		commentList = in.createTypedArrayList(Bookmark.CREATOR);
		fromPerson = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(person, flags);
		dest.writeLong(pub_date);
		dest.writeInt(likes);
		dest.writeInt(comments);
		dest.writeTypedList(commentList);
		dest.writeLong(fromPerson);
	}

	/**
	 * The author's id, kept apart from person so it is still present when no Person object is
	 * attached.
	 */
	protected long fromPerson;

	private Person person;

	public void setFromPerson(long fromPerson) {
		this.fromPerson = fromPerson;
	}

	public long getFromPerson() {
		return fromPerson;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}

	public int getLikes() {
		return likes;
	}

	public void setLikes(int likes) {
		this.likes = likes;
	}

	public static final Parcelable.Creator<Interaction> CREATOR = new Parcelable.Creator<Interaction>() {
		public Interaction createFromParcel(Parcel in) {
			return new Interaction(in);
		}

		public Interaction[] newArray(int size) {
			return new Interaction[size];
		}
	};

	public long getPubDate() {
		return pub_date;
	}

	public void setPubDate(long pubDate) {
		this.pub_date = pubDate;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public ArrayList<Bookmark> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Bookmark> commentList) {
		this.commentList = commentList;
	}

	/**
	 * Builds one Bookmark per comment row, in cursor order. Each Person takes its id from
	 * from_person and its event slug from the comment, plus name and photo from joined columns.
	 */
	public static ArrayList<Bookmark> retrieveCommentsByEntityId(Interaction entity) {

		Cursor cursor = AppgradeDatabase.getInstance().retrieveCommentsByEntityId(entity);

		ArrayList<Bookmark> comments = new ArrayList<Bookmark>();

		while (cursor.moveToNext()) {

			Bookmark comment = new Bookmark();
			comment.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			comment.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			comment.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			comment.setName(cursor.getString(cursor.getColumnIndex("name")));
			comment.setType(cursor.getString(cursor.getColumnIndex("type")));
			comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			comment.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			comment.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));

			Person person = new Person();
			person.setId(comment.getFromPerson());
			person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
			person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
			person.setEventSlug(comment.getEventSlug());
			comment.setPerson(person);
			comments.add(comment);
		}
		cursor.close();
		return comments;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
