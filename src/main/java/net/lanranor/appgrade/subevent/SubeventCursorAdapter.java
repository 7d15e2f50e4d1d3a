/*
 * Binds subevent cursor rows to cell_entity views. newView only inflates the layout, and bindView
 * fills it on every bind, including for recycled views: the name, a start–end date range and the
 * picture.
 */
package net.lanranor.appgrade.subevent;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The subevent rows: name, dates and picture; a row's id is the subevent's. */
public class SubeventCursorAdapter extends CursorAdapter {
    /**
     * One formatter shared by every row, using the pattern from the date_format string resource in
     * the default locale.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());

    public SubeventCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cell_entity, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.entity_name)).setText(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        // The times are stored in seconds; times 1000 gives milliseconds, so 1700000000 becomes
        // 1700000000000.
        long start = cursor.getLong(cursor.getColumnIndexOrThrow("start_time")) * 1000;
        long end = cursor.getLong(cursor.getColumnIndexOrThrow("end_time")) * 1000;
        ((TextView) view.findViewById(R.id.entity_subtitle)).setText(mFormat.format(start) + " - " + mFormat.format(end));
        String photo = cursor.getString(cursor.getColumnIndexOrThrow("photo"));
        ImageView image = view.findViewById(R.id.entity_photo);
        // Clearing the image first keeps a recycled view from showing the previous row's picture;
        // a null or empty photo leaves it blank.
        image.setImageDrawable(null);
        if (!TextUtils.isEmpty(photo)) ImageLoader.getInstance().displayImage(photo, image);
    }
}
