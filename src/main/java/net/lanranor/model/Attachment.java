/*
 * Groups an entity's attachment sources by kind, reading them from the database by entity mode, id
 * and event slug. The two-argument lookup fills in the application's current event slug and
 * delegates to the three-argument one, which sorts each row's source into the image list or the
 * thumbnail list.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;

public class Attachment
{
	public final static String TYPE_THUMBNAIL = "thumbnail";
	public final static String TYPE_IMAGE = "image";
	
	private List<String> image;
	private List<String> thumbnail;
	private List<String> small_image;
	private int sync;
	
	/**
	 * Lists start empty rather than null, so the lookup can append to them straight away; nothing
	 * in this class fills small_image.
	 */
	public Attachment()
	{
		image = new ArrayList<String>();
		thumbnail = new ArrayList<String>();
		small_image = new ArrayList<String>();
		sync = 0;
	}
	
	public List<String> getThumbnail()
	{
		return thumbnail;
	}

	public void setThumbnail(List<String> thumbnail)
	{
		this.thumbnail = thumbnail;
	}

	public List<String> getImage()
	{
		return image;
	}

	public List<String> getSmallImage()
	{
		return small_image;
	}

	public void setSmallImage(List<String> small_image)
	{
		this.small_image = small_image;
	}

	public void setImage(List<String> image)
	{
		this.image = image;
	}

	public int getSync()
	{
		return sync;
	}
	
	public void setSync(int sync)
	{
		this.sync = sync;
	}

	public static Attachment retrieveAttachmentByEntityId(final String entityMode, final long entityId)
	{
		return retrieveAttachmentByEntityId(entityMode, entityId, AppgradeApplication.getCurrentEventSlug());
	}
	
	public static Attachment retrieveAttachmentByEntityId(final String entityMode, final long entityId, final String eventSlug)
	{
		Cursor cursor = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(entityMode, entityId, eventSlug);
		
		// A fresh Attachment is returned even when no rows match, so callers get empty lists
		// instead of null.
		Attachment att = new Attachment();
		
		while(cursor.moveToNext())
		{
			String type = cursor.getString(cursor.getColumnIndex("type"));
			String source = cursor.getString(cursor.getColumnIndex("source"));
			
			// Rows whose type is neither image nor thumbnail fall through and are ignored; within
			// each list, sources keep the cursor's row order.
			switch(type)
			{
				case TYPE_IMAGE:
					att.getImage().add(source);
					break;
				case TYPE_THUMBNAIL:
					att.getThumbnail().add(source);
					break;
			}
		}
		
		cursor.close();
		
		return att;
	}
}
