/*
 * Detail screen for a subevent, with its entity name from Subevent.ENTITY. addDetails adds a cell
 * with the date range and an enter cell. Tapping the enter cell loads the subevent's data and
 * passes it, with the activity, to SubeventManager, then calls access on the result.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;

import net.lanranor.R;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.framework.app.EntityDetailFragment;
import net.lanranor.model.Subevent;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** A subevent: name, dates and info, and the way in (SubeventManager). */
public class SubeventDetailFragment extends EntityDetailFragment {

    public static SubeventDetailFragment newInstance(long id, String eventSlug) {
        return withId(new SubeventDetailFragment(), id, eventSlug);
    }

    @Override
    protected String entityName() {
        return Subevent.ENTITY;
    }

    @Override
    protected void addDetails(Cursor row) {
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        // Stored seconds times 1000 are formatted as a start–end range; the cell has an empty
        // subtitle and no tap action.
        addCell(format.format(row.getLong(row.getColumnIndexOrThrow("start_time")) * 1000) + " - "
                + format.format(row.getLong(row.getColumnIndexOrThrow("end_time")) * 1000), "", null);
        // Subevent data is loaded at tap time, not when the cell is built.
        addCell(ResourceManager.getString(R.string.subevent_enter), "", view ->
                SubeventManager.Companion.init(Subevent.retrieveData(mEntity.getId(), mEntity.getEventSlug()), getBaseActivity()).access());
    }
}
