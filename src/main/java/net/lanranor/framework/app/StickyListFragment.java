/*
 * Lists entities of one kind and type from the database, filtered by type, favourite,
 * recommendation, search text and category ids. The setters store the filters, and setSearch and
 * setCategoryIds also reload once the view exists. update copies the cursor from query into Entity
 * objects for the adapter and fills the empty view when there are none. The adapter groups rows
 * under headers keyed by the first letter of the normalized name. A tap opens the entity's detail
 * through NavigationManager.
 */
package net.lanranor.framework.app;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.analytics.events.PageView;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Entity;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.StickyListHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The entities of one kind and type in alphabetical sections; only the favourites with
 * setFavorite(true), only the recommended with setRecommendation(true). A tap opens the entity's detail.
 */
public abstract class StickyListFragment extends ContentFragment {
    protected String mType;
    protected boolean mFavorite;
    protected boolean mRecommendation;
    /**
     * Search and category ids start as "" rather than null, and their setters turn null into "",
     * so query never passes null for them.
     */
    protected String mSearch = "";
    protected String mCategoryIds = "";
    protected StickyListHeadersListView mListView;
    protected View mEmptyView;
    private final EntityAdapter mAdapter = new EntityAdapter();

    /** The kind of entity listed ("company", "person" …). */
    protected abstract String getEntityName();

    /**
     * onCreate reads the "type" argument stored here.
     */
    protected static <T extends StickyListFragment> T withType(T fragment, String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This setter and setRecommendation only store the value; it takes effect at the next update,
     * such as one caused by setSearch, setCategoryIds or onCreateView.
     */
    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public void setRecommendation(boolean recommendation) {
        mRecommendation = recommendation;
    }

    public void setSearch(String search) {
        mSearch = search == null ? "" : search;
        // Before the view exists, update is skipped, and the update in onCreateView applies the
        // stored value.
        if (mListView != null) update();
    }

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds == null ? "" : categoryIds;
        if (mListView != null) update();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments or a missing "type" key give an empty type.
        mType = getArguments() != null ? getArguments().getString("type", "") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticky_list, container, false);
        mListView = view.findViewById(R.id.listView);
        mEmptyView = view.findViewById(R.id.empty_layout);
        mListView.setAdapter(mAdapter);
        // The position indexes mAdapter.mItems directly; the kind, id and event slug of that
        // entity choose the detail screen to open.
        mListView.setOnItemClickListener((parent, row, position, id) -> NavigationManager.INSTANCE.open(getBaseActivity(),
                getEntityName(), mAdapter.mItems.get(position).getId(), mAdapter.mItems.get(position).getEventSlug()));
        // Filling the list here means it already has its rows when the view is returned.
        update();
        return view;
    }

    /** The rows to list; subclasses may list other rows (e.g. a post's likers). */
    protected Cursor query() {
        // Subclasses that override this must return the columns _id, name, subtitle, photo and
        // event_slug, because update reads each of them with getColumnIndexOrThrow.
        return AppgradeDatabase.getInstance().retrieveEntityList(getEntityName(), mType, mFavorite, mRecommendation, mSearch, mCategoryIds);
    }

    @Override
    public void update() {
        List<Entity> items = new ArrayList<>();
        // The cursor is closed when the loop ends, and each Entity holds its own copies of the
        // values, so the adapter keeps no reference to the cursor.
        try (Cursor cursor = query()) {
            while (cursor.moveToNext()) {
                Entity entity = new Entity(getEntityName());
                entity.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                entity.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                // The subtitle column is stored as the entity's info and shown as the row's second
                // line.
                entity.setInfo(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
                entity.setPhoto(cursor.getString(cursor.getColumnIndexOrThrow("photo")));
                entity.setEventSlug(cursor.getString(cursor.getColumnIndexOrThrow("event_slug")));
                items.add(entity);
            }
        }
        // The whole list is swapped for the new one before the adapter is notified.
        mAdapter.mItems = items;
        mAdapter.notifyDataSetChanged();
        boolean empty = items.isEmpty();
        mListView.setVisibility(empty ? View.GONE : View.VISIBLE);
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            // The empty texts and image are chosen in this order: search first, then favourites,
            // then the default. With the search "xyz" and favourites on, the search texts are
            // shown.
            boolean search = !TextUtils.isEmpty(mSearch);
            ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(ResourceManager.getString(search ? R.string.search_empty_title
                    : mFavorite ? R.string.favorite_empty_title : R.string.default_empty_title));
            ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(ResourceManager.getString(search ? R.string.search_empty_description
                    : mFavorite ? R.string.favorite_empty_description : R.string.default_empty_description));
            ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(search ? R.drawable.search_empty_image
                    : mFavorite ? R.drawable.favorite_empty_image : R.drawable.no_content_image);
        }
    }

    @Override
    protected PageView getPageView() {
        // String.valueOf turns a null type into the text "null" rather than failing.
        return new PageView().setEntity(getEntityName()).setType(String.valueOf(mType)).setFavorite(mFavorite);
    }

    private class EntityAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        List<Entity> mItems = new ArrayList<>();

        @Override
        public int getCount() { return mItems.size(); }

        @Override
        public Entity getItem(int position) { return mItems.get(position); }

        @Override
        public long getItemId(int position) { return mItems.get(position).getId(); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so each field below must be set again.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_entity, parent, false);
            Entity entity = mItems.get(position);
            ((TextView) view.findViewById(R.id.entity_name)).setText(entity.getName());
            TextView subtitle = view.findViewById(R.id.entity_subtitle);
            subtitle.setText(entity.getInfo());
            // An empty subtitle hides its line instead of leaving a blank gap.
            subtitle.setVisibility(TextUtils.isEmpty(entity.getInfo()) ? View.GONE : View.VISIBLE);
            android.widget.ImageView photo = view.findViewById(R.id.entity_photo);
            // Cleared first so that a recycled row does not keep the previous entity's photo while
            // the new one loads, and so that a row without a photo stays blank.
            photo.setImageDrawable(null);
            if (!TextUtils.isEmpty(entity.getPhoto())) ImageLoader.getInstance().displayImage(entity.getPhoto(), photo);
            return view;
        }

        private String initial(int position) {
            String name = StringNormalizer.normalize(mItems.get(position).getName());
            // A name that normalizes to "" gets "#", and any other gets its first character
            // upper-cased in the default locale, so a name normalized to "zeta" gets "Z".
            return name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            StickyListHeader header = convertView != null ? (StickyListHeader) convertView : new StickyListHeader(parent.getContext());
            header.mText.setText(initial(position));
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            // The header id is the character code of the initial, so "A" gives 65, and rows that
            // share an initial share one header when they are next to each other.
            return initial(position).charAt(0);
        }
    }
}
