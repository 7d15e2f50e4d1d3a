/*
 * Models a scanned lead and fills it from two sources: database rows through retrieveAllData and
 * retrieveData, and raw scanned text through vCardToLead. The list query reads a short set of
 * columns and attaches a rating bookmark to each lead. The single-lead query reads every column
 * and then runs extra queries for the photo attachment, the rating bookmarks and the owner.
 * vCardToLead keeps the raw text as scannedInfo and copies the first value of each vCard property
 * it handles into the matching field, falling back to the raw text as credential id if parsing
 * throws.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.ListProperty;
import ezvcard.property.Role;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

public class Lead extends AsyncEntity {


	public static final String ENTITY = "lead";
	/**
	 * Column name that retrieveData reads to fill credentialType.
	 */
	public static final String CREDENTIAL_TYPE = "credential_type";
	private String credentialId;
	private String scannedInfo;
	private String jobTitle;
	private String companyName;
	private long personId;
	private String phone;
	private String email;
	private String city;
	private String state;
	private String country;
	private long team;
	private long pubDate;
	private Person owner;
	private String credentialType;
	/**
	 * Id of the person who owns the lead; retrieveData looks up the owner with it.
	 */
	private long fromPerson;



	public Lead() {
		super(ENTITY);
	}

	/**
	 * Returns "" for a null or empty id, so callers never get null from this getter.
	 */
	public String getCredentialId() {
		return !TextUtils.isEmpty(credentialId) ? credentialId : "";
	}

	public void setCredentialId(String credentialId) {
		this.credentialId = credentialId;
	}

	public String getScannedInfo() {
		return scannedInfo;
	}

	public void setScannedInfo(String scannedInfo) {
		this.scannedInfo = scannedInfo;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public void setJobTitle(String jobTitle) {
		this.jobTitle = jobTitle;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public long getPersonId() {
		return personId;
	}

	public void setPersonId(long personId) {
		this.personId = personId;
	}

	public long getFromPerson() {
		return fromPerson;
	}

	public void setFromPerson(long fromPersonId) {
		this.fromPerson = fromPersonId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	public long getTeam() {
		return team;
	}

	public void setTeam(long team) {
		this.team = team;
	}
	
	public long getPubDate() {
		return pubDate;
	}

	public void setPubDate(long pubDate) {
		this.pubDate = pubDate;
	}

	public Person getOwner() {
		return owner;
	}

	public void setOwner(Person owner) {
		this.owner = owner;
	}
	
	public String getCredentialType() {
		return credentialType;
	}

	public void setCredentialType(String credentialType) {
		this.credentialType = credentialType;
	}

	/**
	 * Judged by name alone. A lead whose vCard failed to parse holds a credential id but no name,
	 * so it still counts as empty.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(getName());
	}

	public static final String LEAD_RETRIEVED = "lead_retrieved";
	public static final String OFFLINE_COUNT_KEY = "net.lanranor.model.Lead.OFF-COUNT";

	/**
	 * Paging, filtering and ordering happen in the database query. Each row becomes a lean lead
	 * with id, ralf id, name, photo from the source column, owner id, company, credential id and
	 * person id.
	 */
	public static ArrayList<Lead> retrieveAllData(long page, String type, String selection, String search, String orderBy, long ownerId) {
		ArrayList<Lead> leads = new ArrayList<Lead>();

		Cursor cursor = AppgradeDatabase.getInstance().retrieveAllLeadsByType(page, type, selection, search, orderBy, ownerId);

		while (cursor.moveToNext()) {

			Lead lead = new Lead();
			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
			lead.setPhoto(cursor.getString(cursor.getColumnIndex("source")));
			lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
			lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
			lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
			// Only a sync value of exactly 1 counts as synced; 0 or any other number gives false.
			lead.setSynced(cursor.getLong(cursor.getColumnIndex("sync")) == 1);
			// Each lead gets a fresh map holding only a "rating" bookmark, whose value is the
			// row's bookmark_rating.
			lead.setBookmarks(new HashMap<String, Bookmark>());
			Bookmark bookmark = new Bookmark();
			bookmark.setValue(cursor.getInt(cursor.getColumnIndex("bookmark_rating")));
			lead.getBookmarks().put("rating", bookmark);
			leads.add(lead);
		}
		cursor.close();

		return leads;

	}

	/**
	 * When the id matches no row, the lead comes back with only its mode set, so isEmpty() is true
	 * for it.
	 */
	public static Lead retrieveData(long id, String eventSlug) {

		Lead lead = new Lead();

		AppgradeDatabase database = AppgradeDatabase.getInstance();

		Cursor cursor = database.retrieveLeadById(id, eventSlug);

		if (cursor.moveToFirst()) {

			lead.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			lead.setRalfId(cursor.getLong(cursor.getColumnIndex("ralf_id")));
			lead.setName(cursor.getString(cursor.getColumnIndex("name")));
			lead.setType(cursor.getString(cursor.getColumnIndex("type")));
			lead.setCredentialId(cursor.getString(cursor.getColumnIndex("credential_id")));
			lead.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			lead.setScannedInfo(cursor.getString(cursor.getColumnIndex("scanned_info")));
			lead.setJobTitle(cursor.getString(cursor.getColumnIndex("job_title")));
			lead.setCompanyName(cursor.getString(cursor.getColumnIndex("company_name")));
			lead.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			lead.setEmail(cursor.getString(cursor.getColumnIndex("email")));
			lead.setCity(cursor.getString(cursor.getColumnIndex("city")));
			lead.setState(cursor.getString(cursor.getColumnIndex("state")));
			lead.setCountry(cursor.getString(cursor.getColumnIndex("country")));
			lead.setPersonId(cursor.getLong(cursor.getColumnIndex("person_id")));
			lead.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			lead.setTeam(cursor.getLong(cursor.getColumnIndex("team")));
			lead.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			lead.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
			lead.setCredentialType(cursor.getString(cursor.getColumnIndex(Lead.CREDENTIAL_TYPE)));
			lead.setEventSlug(cursor.getString(cursor.getColumnIndex("event_slug")));
			lead.setSynced(cursor.getLong(cursor.getColumnIndex("sync")) == 1);

			// Every attachment row overwrites photo, so the last row returned wins; with no rows,
			// photo stays null.
			Cursor attach = database.retrieveAttachByEntityId(Lead.ENTITY, id, eventSlug);
			while (attach.moveToNext()) {
				lead.setPhoto(attach.getString(attach.getColumnIndex("source")));
			}
			attach.close();
			lead.setBookmarks(Bookmark.retrieveRatingByAsyncEntityId(lead, eventSlug));
			// The owner is looked up by from_person through retrieveSimpleData.
			Person owner = Person.retrieveSimpleData(lead.getFromPerson(), eventSlug);
			lead.setOwner(owner);
		}
		cursor.close();

		return lead;
	}

	/**
	 * Null or empty input gives a blank lead without scannedInfo. Only the first card in the text
	 * is read.
	 */
	public static Lead vCardToLead(String vcardString) {

		Lead lead = new Lead();

		if (!TextUtils.isEmpty(vcardString)) {
			lead.setScannedInfo(vcardString);
			try {
				VCardReader reader = new VCardReader(vcardString);
				// readNext returns null when the text holds no card. The call on the next line
				// then throws, and the catch below stores the raw text as credential id.
				VCard vcard = reader.readNext();

				StructuredName vcardUser = vcard.getStructuredName();

				if (vcardUser != null) {
					String name = "";
					String lastName = "";
					String firstName = "";

					if (!TextUtils.isEmpty(vcardUser.getFamily())) {
						lastName = vcardUser.getFamily();
					}

					if (!TextUtils.isEmpty(vcardUser.getGiven())) {
						firstName = vcardUser.getGiven();
					}
					// A missing part leaves the separating space; for example, given name "Ana"
					// with no family name gives "Ana ".
					name = firstName + " " + lastName;

					lead.setName(name);
				}

				List<Url> urls = vcard.getUrls();

				// The first URL, when there is one, is taken as the credential id.
				if (urls != null && urls.size() > 0) {
					lead.setCredentialId(urls.get(0).getValue());
				}

				// With no URL and the full-name flag on, a leading all-digit word of the formatted
				// name, when there is one, is taken as the credential id, e.g. "12345 Ana Silva"
				// gives "12345".
				if ((urls == null || urls.size() == 0) && vcard.getFormattedName() != null && ResourceManager.getFlag(Flag.CREDENTIAL_FULL_NAME_ENABLE)) {

					String[] words = vcard.getFormattedName().getValue().split(" ");

					if (words.length > 0 && words[0].matches("[0-9]+")) {
						lead.setCredentialId(words[0]);
					}
				}

				ListProperty<String> organizations = vcard.getOrganization();

				if (organizations != null && organizations.getValues() != null && organizations.getValues().size() > 0) {
					lead.setCompanyName(organizations.getValues().get(0));
				}

				List<Role> roles = vcard.getRoles();
				List<Title> titles = vcard.getTitles();

				// A role wins over a title, and only the first of either is used.
				if (roles != null && roles.size() > 0) {
					lead.setJobTitle(roles.get(0).getValue());
				} else if (titles != null && titles.size() > 0) {
					lead.setJobTitle(titles.get(0).getValue());
				}

				List<Telephone> phones = vcard.getTelephoneNumbers();

				if (phones != null && phones.size() > 0) {
					// Only the first number's text form is kept; getText is null when that number
					// is stored as a URI.
					lead.setPhone(phones.get(0).getText());
				}

				List<Email> emails = vcard.getEmails();

				if (emails != null && emails.size() > 0) {
					lead.setEmail(emails.get(0).getValue());
				}

				List<Address> addresses = vcard.getAddresses();

				// City, state and country all come from the first address, and each may be null.
				if (addresses != null && addresses.size() > 0) {
					lead.setCity(addresses.get(0).getLocality());
					lead.setState(addresses.get(0).getRegion());
					lead.setCountry(addresses.get(0).getCountry());
				}

			} catch (Exception e) {
				// Any failure keeps the fields already set and puts the whole scanned text in
				// credentialId, so the scan is not lost.
				lead.setCredentialId(vcardString);
			}
		}
		return lead;
	}

}
