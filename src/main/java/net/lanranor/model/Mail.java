/*
 * Loads mail records (messages, meetings, meeting responses and the like) from the local database
 * into Mail objects, either one by id, one meeting response, or a whole thread by parent id, plus
 * the ids or names of the people in a thread. Each loader takes the shared AppgradeDatabase
 * instance, reads the cursor columns into fields and closes the cursor before returning. Stored
 * timestamps are multiplied by 1000 on load, and the sender flag is worked out by comparing the
 * from_person id with the current user's participant id for an event slug. Full loads also attach
 * the persons map and bookmarks through further queries.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Mail extends ScheduleEntity {
	public static final String ENTITY = "mail";

	public static final String TYPE_MATCH = "match";
	public static final String TYPE_MEETING = "meeting";
	public static final String TYPE_MEETING_RESPONSE = "meeting_response";
	public static final String TYPE_MESSAGE = "message";
	public static final String TYPE_APPOINTMENT = "appointment";
	public static final String TYPE_EMPTY = "empty";
	
	private String local;
	/**
	 * Holds one of the STATUS_ values below, 0 to 3, read straight from the status column without
	 * range checks.
	 */
	private int status;
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_CONFIRMED = 1;
	public static final int STATUS_DECLINED = 2;
	public static final int STATUS_CANCELLED = 3;
	
	protected long fromPerson;
	private long parent;
	private int mandatory;
	private long updated_time;
	private boolean is_sender;
    private long created_date;
    /**
     * Persons linked to the mail, grouped by the string keys that Entity.getPersonHashMap
     * produces; filled by retrieveData and retrieveThread but left null by
     * retrieveMeetingResponse.
     */
    private HashMap<String, List<Person>> persons;
    /**
     * Only retrieveThread fills this, building it from the person_ columns that come back with
     * each message row.
     */
    private Person person; //the person on the msg (single)
    
	public Mail() {
		super(ENTITY);
	}
	
	public String getLocal() {
		return local;
	}
	public void setLocal(String local) {
		this.local = local;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	public long getFromPerson() {
		return fromPerson;
	}
	public void setFromPerson(long from_person) {
		this.fromPerson = from_person;
	}
	
	public long getParent() {
		return parent;
	}
	public void setParent(long parent) {
		this.parent = parent;
	}
	
	public int getMandatory() {
		return mandatory;
	}
	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}
	
	public long getUpdatedTime() {
		return updated_time;
	}
	public void setUpdatedTime(long updated_time) {
		this.updated_time = updated_time;
	}
	
	// *************
	// Static Method
	// *************
	
	public static Mail retrieveData(long mailId) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrieveMailById(mailId);
		// The moveToFirst result is ignored, so callers must pass an id that has a row; an unknown
		// id makes the column reads below fail.
		cursor.moveToFirst();
		
		Mail mail = new Mail();
		mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
		mail.setName(cursor.getString(cursor.getColumnIndex("name")));
		mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		mail.setType(cursor.getString(cursor.getColumnIndex("type")));
		mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
		mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
		// Every stored time is multiplied by 1000 the same way, so a stored 1500 becomes 1500 *
		// 1000 = 1500000 in the object.
		mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
		mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
		mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
		mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
		mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
		mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
		// Marks the mail as sent by the user when from_person matches the participant id for the
		// unified-login event slug.
		mail.setSender(mail.getFromPerson() == User.getParticipantId(AppgradeApplication.getEventSlugWithUnifiedLogin()));
		// Runs its own query on the same id, so the persons map is separate from this cursor.
		mail.setPersons(retrieveAllPersons(mailId));
		mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());
		// Runs after the id and event slug are set, since the mail itself is passed to the
		// bookmark lookup.
		mail.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mail));
		// Closed only after every column read above, because the cursor must stay open while
		// getLong and getString are called on it.
		cursor.close();
		
		return mail;
	}

	public static Mail retrieveMeetingResponse(long meetingId, long fromPersonId){
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrieveMeetingResponseByMeetingId(meetingId, fromPersonId);
		
		Mail mail = new Mail();
		// With no matching row the caller gets a Mail with default field values instead of null,
		// so it must check the fields rather than the reference.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
		
			mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
			mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
			mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
			mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
			// A response found by from-person id is always treated as sent by the user, with no
			// participant-id comparison.
			mail.setSender(true);
		}
		cursor.close();
		
		return mail;
	}
	
	public static List<Mail> retrieveThread(long threadId, String eventSlug){
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		// Each row is one message whose parent is threadId, joined with person_name, person_type
		// and person_photo for its sender.
		Cursor cursor = db.retrieveMailsByParentId(threadId, eventSlug);
		List<Mail> mailThread = new ArrayList<Mail>();
		while(cursor.moveToNext()) {
			Mail mail = new Mail();
			mail.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			mail.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			mail.setName(cursor.getString(cursor.getColumnIndex("name")));
			mail.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			mail.setType(cursor.getString(cursor.getColumnIndex("type")));
			mail.setAlarm(cursor.getInt(cursor.getColumnIndex("alarm")) == 1);
			mail.setLocal(cursor.getString(cursor.getColumnIndex("local")));
			mail.setStartDate(cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
			mail.setEndDate(cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);
			mail.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			mail.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			mail.setCreatedDate(cursor.getLong(cursor.getColumnIndex("createddate")) * 1000);
			mail.setMandatory(cursor.getInt(cursor.getColumnIndex("mandatory")));
			mail.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")) * 1000);
			mail.setSender(mail.getFromPerson() == User.getParticipantId(eventSlug));
			// The persons query runs once per row with the thread id, so every message in the
			// thread gets its own copy of the same participants.
			mail.setPersons(retrieveAllPersons(threadId));
			mail.setEventSlug(AppgradeApplication.getEventSlugWithUnifiedLogin());
			Person sender = new Person();
			sender.setId(mail.getFromPerson());
			sender.setName(cursor.getString(cursor.getColumnIndex("person_name")));
			sender.setType(cursor.getString(cursor.getColumnIndex("person_type")));
			sender.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
			mail.setPerson(sender);
			mailThread.add(mail);
		}
		cursor.close();
		
		return mailThread;
	}
	
	public static long[] retrievePersonsIdInThread(long threadId, String eventSlug){
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrievePersonIdByThreadId(threadId, eventSlug);
		// The array is sized from the row count before reading, so an empty thread yields a
		// zero-length array and ids keep the cursor's order.
		long[] personIdList = new long[cursor.getCount()];
		int index = 0;
		while (cursor.moveToNext()) {
			personIdList[index] = cursor.getLong(cursor.getColumnIndex("person_id"));
			index++;
		}
		cursor.close();
		return personIdList;
	}
	
	public static List<String> retrievePersonsNameInThread(long threadId, String eventSlug){
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cursor = db.retrievePersonByThreadId(threadId, eventSlug);
		List<String> nameList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			nameList.add(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return nameList;
	}
	
	/**
	 * Hands the person cursor for this id to Entity.getPersonHashMap, which builds the grouped
	 * map.
	 */
	private static HashMap<String, List<Person>> retrieveAllPersons(long mailId) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		return Entity.getPersonHashMap(db.retrievePersonByMailId(mailId));
	}

	public long getCreatedDate() {
		return created_date;
	}

	public void setCreatedDate(long created_date) {
		this.created_date = created_date;
	}

	public void setSender(boolean is_sender){
		this.is_sender = is_sender;
	}
	
	public boolean isSender(){
		return is_sender;
	}

	public HashMap<String, List<Person>> getPersons() {
		return persons;
	}

	public void setPersons(HashMap<String, List<Person>> persons) {
		this.persons = persons;
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}
