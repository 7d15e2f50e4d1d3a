/*
 * Shows one entity's detail screen. withId puts the id and event slug into the arguments; onCreate
 * loads the entity with its bookmarks; onCreateView reads the entity's own row for name, photo and
 * info, lets addDetails add kind-specific cells while that row is open, then appends a categories
 * cell. addCell inflates into mCells, so cells appear in the order they are added. The options
 * menu flips the favourite bookmark or opens the report dialog.
 */
package net.lanranor.framework.app;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Category;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.LinkUtils;
import net.lanranor.util.ResourceManager;

/**
 * The detail of a company, person or product: photo, name, info, categories, its place on the
 * floor plan, the favourite mark and report/block. Subclasses add their own cells (addCell).
 */
public abstract class EntityDetailFragment extends DetailFragment {
    protected LinearLayout mCells;
    /**
     * Set only while addDetails runs inside onCreateView; before and after that it is null, and
     * the cursor it pointed to is closed.
     */
    protected Cursor mRow;

    protected abstract String entityName();

    /**
     * onCreate reads "objectId" and "eventSlug" from getArguments(), so a fragment must get these
     * arguments, through this method or with the same keys, before it is created.
     */
    protected static <T extends EntityDetailFragment> T withId(T fragment, long id, String eventSlug) {
        Bundle args = new Bundle();
        args.putLong("objectId", id);
        args.putString("eventSlug", eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntity = Entity.getDataByEntityNameAndEntityId(entityName(), getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
        // The bookmarks are attached here so that isFavorite can read the "favorite" entry when
        // the menu is built.
        mEntity.setBookmarks(Bookmark.retrieveSingleBookmarksByEntityId(mEntity, mEntity.getEventSlug()));
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_detail, container, false);
        mCells = view.findViewById(R.id.detail_cells);
        getBaseActivity().configureActionBar(mEntity.getName());
        // The try block closes the cursor when it ends, so the row can be read only inside it.
        try (Cursor row = AppgradeDatabase.getInstance().retrieveEntityById(entityName(), mEntity.getId(), mEntity.getEventSlug())) {
            // The entity is expected to have a row, and every read below uses this first one.
            row.moveToFirst();
            mRow = row;
            ((TextView) view.findViewById(R.id.detail_name)).setText(mEntity.getName());
            // getColumnIndex gives -1 when the kind's table has no photo column, so the photo is
            // optional per kind, while info uses getColumnIndexOrThrow and must exist.
            int photo = row.getColumnIndex("photo");
            if (photo >= 0 && !TextUtils.isEmpty(row.getString(photo))) {
                ImageLoader.getInstance().displayImage(row.getString(photo), (ImageView) view.findViewById(R.id.detail_photo));
            }
            TextView info = view.findViewById(R.id.detail_info);
            String text = row.getString(row.getColumnIndexOrThrow("info"));
            if (!TextUtils.isEmpty(text)) {
                info.setText(LinkUtils.Companion.withClickableLinks(text));
                // Without the LinkMovementMethod, taps on the clickable link spans would not reach
                // them.
                info.setMovementMethod(LinkMovementMethod.getInstance());
            }
            addDetails(row);
            // Cleared before the cursor closes, so a later read through mRow meets null rather
            // than a closed cursor.
            mRow = null;
        }
        StringBuilder categories = new StringBuilder();
        // Joins the category names with ", ", so "Food" then "Drinks" becomes "Food, Drinks"; with
        // no categories no cell is added.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoriesOfEntity(entityName(), mEntity.getId(), mEntity.getEventSlug())) {
            while (cursor.moveToNext()) categories.append(categories.length() > 0 ? ", " : "").append(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        if (categories.length() > 0) addCell(ResourceManager.getString(R.string.categories), categories.toString(), null);
        return view;
    }

    /** The kind's own cells, from its row (open while this runs). */
    protected void addDetails(Cursor row) {
        int place = row.getColumnIndex("place_id");
        // The cell is added only when the kind has a place_id column and its value is above 0.
        if (place >= 0 && row.getLong(place) > 0) {
            // Copied into a final local because the click runs after the cursor has been closed.
            final long placeId = row.getLong(place);
            addCell(ResourceManager.getTitle("floorplan"), ResourceManager.getString(R.string.description_floorplan),
                    view -> NavigationManager.INSTANCE.open(getBaseActivity(), "place", placeId, mEntity.getEventSlug()));
        }
    }

    /**
     * Needs mInflater and mCells, which onCreateView sets. Cells are appended in call order, so
     * addDetails cells come before the categories cell. The cell is returned so a subclass can
     * change it further.
     */
    protected View addCell(String title, String description, View.OnClickListener listener) {
        View cell = mInflater.inflate(R.layout.cell_info, mCells, false);
        ((TextView) cell.findViewById(R.id.cell_title)).setText(title);
        ((TextView) cell.findViewById(R.id.cell_description)).setText(description);
        if (listener != null) cell.setOnClickListener(listener);
        mCells.addView(cell);
        return cell;
    }

    /**
     * A missing favourite bookmark, or one with active other than 1, counts as not favourite.
     */
    private boolean isFavorite() {
        Bookmark favorite = mEntity.getBookmarks().get("favorite");
        return favorite != null && favorite.getActive() == 1;
    }

    /** The favourite action's word, which tells its state. */
    private String favoriteTitle() {
        return ResourceManager.getString(isFavorite() ? R.string.favorite_remove : R.string.favorite_add);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_entity_detail, menu);
        menu.findItem(R.id.menu_favorite).setTitle(favoriteTitle());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_favorite) {
            // Saves the opposite of the current state, 0 when it is a favourite and 1 when it is
            // not, and then recomputes the title from the bookmarks.
            BookmarkManager.saveActionAsync(mEntity, "favorite", isFavorite() ? 0 : 1);
            item.setTitle(favoriteTitle());
            return true;
        }
        if (item.getItemId() == R.id.menu_report) {
            new ReportDialog(getBaseActivity(), mEntity).show();
            return true;
        }
        // Any other item goes to the base class.
        return super.onOptionsItemSelected(item);
    }
}
