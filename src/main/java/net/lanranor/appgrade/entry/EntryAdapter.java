/*
 * Backs the timeline list with an in-memory list of Entry objects that updateData replaces as a
 * whole. getView binds each row from its Entry. The like button edits that same Entry in place,
 * hands the like to BookmarkManager, writes the new count to the database and redraws. updateCount
 * applies server counts to a row only when the row still shows the same post.
 */
package net.lanranor.appgrade.entry;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.BaseActivity;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entry;
import net.lanranor.model.User;
import net.lanranor.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/** The timeline's posts: author, text, picture, and the like toggle with its count. */
public class EntryAdapter extends BaseAdapter {
    private final BaseActivity mActivity;
    /**
     * updateData assigns the caller's list to this field, so the list it passes is the one shown
     * and edited.
     */
    private List<Entry> mEntries = new ArrayList<>();

    public EntryAdapter(BaseActivity activity) {
        mActivity = activity;
    }

    public void updateData(List<Entry> entries) {
        mEntries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return mEntries.size(); }

    @Override
    public Entry getItem(int position) { return mEntries.get(position); }

    /**
     * Returns the post id, which is the id list click handlers receive.
     */
    @Override
    public long getItemId(int position) { return mEntries.get(position).getId(); }

    /** Keeps the server's counts of a row, if it still shows that post. */
    public boolean updateCount(int position, String eventSlug, long id, int likes, int comments) {
        if (position < 0 || position >= mEntries.size()) return false;
        Entry entry = mEntries.get(position);
        // Example: position 4 now holds post 12 but the reply is for post 15, or for another
        // event, so this returns false and nothing changes.
        if (entry.getId() != id || !eventSlug.equals(entry.getEventSlug())) return false;
        entry.setLikes(likes);
        entry.setComments(comments);
        return true;
    }

    private static boolean isLiked(Entry entry) {
        Bookmark like = entry.getBookmarks().get("like");
        return like != null && like.getActive() == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Recycled rows are rebound in full below, including image visibility and the like icon,
        // so no visibility or like state carries over from a previous post.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.cell_entry, parent, false);
        final Entry entry = mEntries.get(position);
        ((TextView) view.findViewById(R.id.entry_author)).setText(entry.getPerson() != null ? entry.getPerson().getName() : entry.getName());
        ((TextView) view.findViewById(R.id.entry_text)).setText(entry.getInfo());
        // Pinned posts have a positive pin date; zero or below hides the marker.
        view.findViewById(R.id.entry_pinned).setVisibility(entry.getPinDate() > 0 ? View.VISIBLE : View.GONE);
        ImageView image = view.findViewById(R.id.entry_image);
        image.setVisibility(TextUtils.isEmpty(entry.getImage()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(entry.getImage())) ImageLoader.getInstance().displayImage(entry.getImage(), image);
        final TextView likes = view.findViewById(R.id.like_count);
        likes.setText(String.valueOf(entry.getLikes()));
        ((TextView) view.findViewById(R.id.comment_count)).setText(String.valueOf(entry.getComments()));
        final ImageView like = view.findViewById(R.id.like_button);
        like.setImageResource(isLiked(entry) ? R.drawable.icon_like_on : R.drawable.icon_like_off);
        like.setOnClickListener(v -> {
            // Logged-out users get the login dialog, and the count stays as it is.
            if (!User.isLoggedIn()) {
                DialogUtils.showLoginDialog(mActivity);
                return;
            }
            // The new state is the opposite of what the like bookmark holds now.
            boolean liked = !isLiked(entry);
            // Clamped so that unliking a post already at 0 likes keeps 0 rather than -1.
            entry.setLikes(Math.max(0, entry.getLikes() + (liked ? 1 : -1)));
            BookmarkManager.saveActionAsync(entry, "like", liked ? 1 : 0);
            AppgradeDatabase.getInstance().updateBookmarkCount("like", entry, entry.getLikes());
            notifyDataSetChanged();
        });
        return view;
    }
}
