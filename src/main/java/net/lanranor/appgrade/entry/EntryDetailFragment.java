/*
 * Loads one Entry in onCreate from the id and event slug in its arguments and passes it to the
 * InteractionFragment base as the entity. The base's helpers then build the content card, person
 * info, like counts, comments and links in onCreateView. The poll is drawn from the entry's
 * options, and the user's answer is read from the poll_answer bookmark. The options menu shows
 * delete only to the post's author or a super user, and the report item opens a dialog for the
 * entry.
 */
package net.lanranor.appgrade.entry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Entry;
import net.lanranor.model.Meta;
import net.lanranor.model.User;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

import java.util.List;

/**
 * A post: its author, picture and text, its poll (an answer is a poll bookmark), likes and
 * comments, links; its author may delete it, anyone may report it.
 */
public class EntryDetailFragment extends InteractionFragment {
    private Entry mEntry;

    public static EntryDetailFragment newInstance(long id, String eventSlug) {
        EntryDetailFragment fragment = new EntryDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", id);
        args.putString("eventSlug", eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry is read once here, and its id is used for the screen name straight after.
        mEntry = Entry.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
        mScreenName = "Entry Detail - " + mEntry.getId();
        // Likes and comments are shown only when login is enabled and entry interaction is on;
        // otherwise the actions row is hidden.
        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        setEntity(mEntry);
        mEntity = mEntry;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_entity_interaction_detail, container, false);
        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);
        configContentCard();
        // The picture view appears only when the post has an image.
        if (!TextUtils.isEmpty(mEntry.getImage())) {
            ImageView image = view.findViewById(R.id.content_image);
            image.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mEntry.getImage(), image);
        }
        configPoll(view.findViewById(R.id.card_content));
        configPersonInfo();
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configBookmarkCount();
            configCommentsCard();
        } else {
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
        }
        addHyperlinksCard(mEntry.getHyperlinks());
        return view;
    }

    private int pollAnswer() {
        Bookmark answer = mEntry.getBookmarks().get("poll_answer");
        // Poll values are 1-based, so 0 means there is no active answer.
        return answer != null && answer.getActive() == 1 ? (int) answer.getValue() : 0;
    }

    /** Each option is a cell; the chosen one is marked, and a tap answers with it. */
    private void configPoll(LinearLayout card) {
        List<Meta> options = Entry.retrievePollOptionsByEntryId(mEntry.getId());
        for (int i = 0; i < options.size(); i++) {
            // Example: with three options and an answer of 2, the second cell starts with a check
            // mark.
            final int value = i + 1;
            addCell(card, (value == pollAnswer() ? "✓ " : "") + options.get(i).getName(), options.get(i).getInfo(), "poll", view -> {
                // Taps from a logged-out user do nothing, and no login dialog is shown here.
                if (!User.isLoggedIn()) return;
                BookmarkManager.saveActionAsync(mEntry, "poll_answer", 1, String.valueOf(value));
                // Detaching and re-attaching rebuilds the view, so the cells are redrawn with the
                // answer that pollAnswer reads at that moment.
                getBaseActivity().getSupportFragmentManager().beginTransaction().detach(this).attach(this).commit();
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_news_detail, menu);
        menu.findItem(R.id.menu_news_delete).setVisible(User.isUserOwner(mEntry.getFromPerson()) || User.hasSuperUserAccess());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_news_report) {
            new ReportDialog(getBaseActivity(), mEntry).show();
            return true;
        }
        // Items other than report, delete included, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    protected Entity getEntity() {
        return mEntry;
    }
}
