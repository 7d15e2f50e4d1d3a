/*
 * Builds the detail screen of one interaction. setEntity must run first, because every config
 * method reads mInteraction, and mInflater and mLinearLayoutInformation must be set before any
 * cards are filled. The content card and the actions row are found inside that layout, and the
 * comment, author and link cells are appended to it through addCell. A like changes the local
 * count, calls saveActionAsync and updates the stored count in the database. The delete menu
 * action sends a delete request and then leaves the screen.
 */
package net.lanranor.util;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.bookmark.BookmarkLikeDetailFragment;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.delete.DeleteEntryCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The detail of a post or notification: its content card, likes and comments, author, links and
 * linked entities, each a card in mLinearLayoutInformation. Its owner can delete it.
 */
public class InteractionFragment extends ContentFragment {
    public static final String INTERACTION_DELETE = "INTERACTION_DELETE";

    protected String mScreenName;
    protected boolean mEventLoginDisable;
    protected boolean mFlagEntryInteractionEnable;
    protected LayoutInflater mInflater;
    protected LinearLayout mLinearLayoutInformation;
    protected String mModuleType;
    /**
     * The shown entity, set by setEntity; it is null until then.
     */
    private Interaction mInteraction;

    protected void setEntity(Entity entity) {
        // The cast needs an Interaction, so any other Entity throws ClassCastException.
        // mModuleType keeps the entity's type string.
        mInteraction = (Interaction) entity;
        mModuleType = entity.getType();
    }

    /** Name, text with clickable links, and date. */
    protected void configContentCard() {
        // The date below multiplies the publication date by 1000 because it is counted in seconds
        // and the formatter takes milliseconds; for example, 90 becomes 90000.
        View card = mLinearLayoutInformation.findViewById(R.id.card_content);
        ((TextView) card.findViewById(R.id.content_title)).setText(mInteraction.getName());
        TextView info = card.findViewById(R.id.content_info);
        // Null or empty info leaves the text as inflated. Otherwise the links become clickable,
        // and LinkMovementMethod is needed so that taps reach the link spans.
        if (!TextUtils.isEmpty(mInteraction.getInfo())) {
            info.setText(LinkUtils.Companion.withClickableLinks(mInteraction.getInfo()));
            info.setMovementMethod(LinkMovementMethod.getInstance());
        }
        ((TextView) card.findViewById(R.id.content_date)).setText(new SimpleDateFormat(ResourceManager.getString(R.string.date_format_complete),
                Locale.getDefault()).format(mInteraction.getPubDate() * 1000));
    }

    protected void configCommentsCard() {
        // Each comment becomes a cell with its author's name, or an empty title when it has no
        // person, plus the comment text. These cells get no click listener.
        for (Bookmark comment : Interaction.retrieveCommentsByEntityId(mInteraction)) {
            addCell(mLinearLayoutInformation, comment.getPerson() != null ? comment.getPerson().getName() : "", comment.getInfo(), "comment", null);
        }
    }

    /** Like and comment counts; a tap on the heart likes or unlikes, on the count lists the likers. */
    protected void configBookmarkCount() {
        View actions = mLinearLayoutInformation.findViewById(R.id.actionsLayout);
        final TextView likeCount = actions.findViewById(R.id.like_count);
        final ImageView likeButton = actions.findViewById(R.id.like_button);
        ((TextView) actions.findViewById(R.id.comment_count)).setText(String.valueOf(mInteraction.getComments()));
        likeCount.setText(String.valueOf(mInteraction.getLikes()));
        // The heart starts from the stored 'like' bookmark, as read by isLiked.
        likeButton.setImageResource(isLiked() ? R.drawable.icon_like_on : R.drawable.icon_like_off);
        likeButton.setOnClickListener(view -> {
            // Without a login, a tap only offers the login dialog and nothing is counted.
            if (!User.isLoggedIn()) {
                DialogUtils.showLoginDialog(getBaseActivity());
                return;
            }
            boolean like = !isLiked();
            // The count is clamped at 0, so an unlike on a count of 0 stays 0 instead of becoming
            // -1.
            mInteraction.setLikes(Math.max(0, mInteraction.getLikes() + (like ? 1 : -1)));
            // Action 1 likes and 0 unlikes. The database row, the heart and the count are updated
            // right after this call.
            BookmarkManager.saveActionAsync(mInteraction, "like", like ? 1 : 0);
            AppgradeDatabase.getInstance().updateBookmarkCount("like", mInteraction, mInteraction.getLikes());
            likeButton.setImageResource(like ? R.drawable.icon_like_on : R.drawable.icon_like_off);
            likeCount.setText(String.valueOf(mInteraction.getLikes()));
        });
        // A tap on the count opens the list of likers for this interaction.
        likeCount.setOnClickListener(view -> getBaseActivity().switchContent(BookmarkLikeDetailFragment.Companion.newInstance(mInteraction)));
    }

    private boolean isLiked() {
        Bookmark like = mInteraction.getBookmarks().get("like");
        // A missing 'like' bookmark counts as not liked; only an active value of 1 counts as
        // liked.
        return like != null && like.getActive() == 1;
    }

    protected void configPersonInfo() {
        // Only an author with a positive id gets a cell, so an author that is null or has id 0
        // adds nothing.
        if (mInteraction.getPerson() != null && mInteraction.getPerson().getId() > 0) {
            addEntityCell(mLinearLayoutInformation, mInteraction.getPerson());
        }
    }

    protected void addHyperlinksCard(ArrayList<Entity> hyperlinks) {
        // Each link's info is used as its address, and its name, when set, as its title.
        for (Entity hyperlink : hyperlinks) addWebsiteView(mLinearLayoutInformation, hyperlink.getInfo(), hyperlink);
    }

    /** A cell that opens the entity's detail. */
    protected void addEntityCell(LinearLayout container, final Entity entity) {
        // A null entity adds nothing.
        if (entity == null) return;
        // The entity's type string is used as the tag and to pick the description title. A tap
        // opens the entity in its own event, or in the current event when it has no event slug.
        addCell(container, entity.getName(), ResourceManager.getTitle(entity.getEntity()), entity.getEntity(),
                view -> NavigationManager.INSTANCE.open(getBaseActivity(), entity.getEntity(), entity.getId(),
                        entity.getEventSlug() != null ? entity.getEventSlug() : AppgradeApplication.getCurrentEventSlug()));
    }

    protected void addCell(LinearLayout container, String title, String description, String tag, View.OnClickListener listener) {
        // Each cell is inflated with attachToRoot false and added at the end, so cells appear in
        // the order of the calls.
        View cell = mInflater.inflate(R.layout.cell_info, container, false);
        ((TextView) cell.findViewById(R.id.cell_title)).setText(title);
        ((TextView) cell.findViewById(R.id.cell_description)).setText(description);
        cell.setTag(tag);
        // With a null listener, no click handler is set.
        if (listener != null) cell.setOnClickListener(listener);
        container.addView(cell);
    }

    /** A cell that opens the address in a custom tab. */
    protected void addWebsiteView(ViewGroup container, final String url, Entity entity) {
        // The container must be a LinearLayout, because addCell takes one. A link without a name
        // shows its address as the title as well.
        addCell((LinearLayout) container, entity.getName() != null ? entity.getName() : url, url, "url", view -> Chrome.Companion.open(url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_news_delete) {
            RequestParams params = RequestsManager.getRequestParamsForUser("", mInteraction.getEventSlug());
            // When no params come back, nothing is sent and the screen stays open, but the menu
            // event still counts as handled.
            if (params != null) {
                params.request.deleteEntry(Collections.singletonList(mInteraction.getId()), params.source,
                        new DeleteEntryCallback(params, Collections.singletonList(mInteraction.getId())));
                // The screen is popped right after the request is issued, not after its answer
                // arrives.
                getBaseActivity().getSupportFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
