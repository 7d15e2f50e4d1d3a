/*
 * Shows one type of subevent as a list read from the local database through a cursor, with a
 * header holding an optional code field, a banner area and the empty-state view, plus an optional
 * footer button that leads to past events. newInstance packs the options into arguments, and
 * onCreate reads them back. onCreateView then runs configureList to query and bind the rows, and
 * configureHeader to build the header around them. update reruns configureList with the search
 * text and category ids set through setSearch and setCategoryIds, closing the cursor it replaces.
 * Tapping a row either starts access through SubeventManager or opens the subevent screen.
 */
package net.lanranor.appgrade.subevent;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.banner.HeaderBannerListFragment;
import net.lanranor.contentmanager.SubeventManager;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Subevent;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class SubeventListFragment extends HeaderBannerListFragment {

    public static final String TYPE = "type";
    public static final String OPT = "opt";
    public static final String SHOW_HEADER_AND_FOOTER = "show_header";
    public static final String SHOW_PAST_EVENTS = "show_past_events";
    public static final String EVENT_SLUG = "event_slug";

    /**
     * The only option configureQuery handles; any other mOpt value adds no time filter to the
     * query.
     */
    public static final int OPT_ALL = 0;

    private LinearLayout mHeaderView;

    private int mOpt;
    protected boolean mShowPastEvents;

    /**
     * Null until setCategoryIds or saved state supplies it; a non-empty value makes an empty
     * result count as a search result in showEmptyView.
     */
    protected String mCategoryIds;
    /**
     * Starts as an empty string rather than null so setSearch can call equals on it; non-empty
     * text adds the LIKE condition.
     */
    protected String mSearch = "";

    protected String mEventSlug;

    private boolean mShowHeaderAndFooter;

    private SubeventCursorAdapter mCursorAdapter;

    public SubeventListFragment() {
    }

    @Override
    public void onDestroy() {
        // The adapter exists only after configureList has run, so the cursor is closed only if a
        // list was built.
        if (mCursorAdapter != null) mCursorAdapter.getCursor().close();
        super.onDestroy();
    }

    /**
     * Every option travels in the argument bundle so it survives fragment recreation; onCreate
     * reads it back under the same keys.
     */
    public static SubeventListFragment newInstance(String type, int opt, boolean showPastEvents, boolean showHeaderAndFooter, String eventSlug) {
        SubeventListFragment fragment = new SubeventListFragment();

        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putInt(OPT, opt);

        args.putBoolean(SHOW_HEADER_AND_FOOTER, showHeaderAndFooter);
        args.putBoolean(SHOW_PAST_EVENTS, showPastEvents);

        args.putString(EVENT_SLUG, eventSlug);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListEntity = "subevent";
        mListType  = getArguments().getString(TYPE);
        mShowHeaderAndFooter = getArguments().getBoolean(SHOW_HEADER_AND_FOOTER);
        mShowPastEvents = getArguments().getBoolean(SHOW_PAST_EVENTS);
        mOpt = getArguments().getInt(OPT);
        mEventSlug = getArguments().getString(EVENT_SLUG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Pull-to-refresh is off, and the base layout's empty view is hidden and replaced by a
        // fresh one that configureEmptyView later puts inside the list header.
        mSwipeRefreshLayout.setEnabled(false);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        
        // The category filter is restored before configureList runs, so the first query already
        // applies it.
        if (savedInstanceState != null) {
            mCategoryIds = savedInstanceState.getString("mCategoryIds", mCategoryIds);
        }

        // Inside a SubeventFragment the list opens filtered by the parent's current search text.
        if (getParentFragment() instanceof SubeventFragment) {
            mSearch = ((SubeventFragment) getParentFragment()).getSearch();
        }
        // The list is configured first; the header then adds the empty view that configureList has
        // already shown or hidden.
        configureList();
        configureHeader();

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("mCategoryIds", mCategoryIds);
    }

    /**
     * Builds extra WHERE conditions, each starting with " AND " so they can be appended to the
     * database's own clause. end_time is compared in seconds: at 1,700,000,000,000 ms the bound is
     * 1,700,000,000. Past events are those that ended before now, and upcoming ones end after it.
     * The LIKE clause carries a ? placeholder whose value is not set here; mSearch is passed
     * beside the query to the database method.
     */
    protected String configureQuery() {
        String query = "";

        switch (mOpt) {
            case OPT_ALL: {
                if (mShowPastEvents) {
                    query += " AND subevent.end_time < " + (Calendar.getInstance().getTimeInMillis() / 1000);
                } else {
                    query += " AND subevent.end_time > " + (Calendar.getInstance().getTimeInMillis() / 1000);
                }
                break;
            }
        }

        if (!TextUtils.isEmpty(mSearch)) {
            query+= " AND subevent.search_ascii LIKE ? ";
        }

        return query;
    }

    @Override
    protected void showEmptyView(boolean isSearch) {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        String emptyTitle;
        String emptyDescription;
        int emptyImage;

        if (isSearch) {
            emptyTitle = ResourceManager.getString(R.string.search_empty_title);
            emptyDescription = ResourceManager.getString(R.string.search_empty_description);
            emptyImage = R.drawable.search_empty_image;
        } else {
            emptyTitle = ResourceManager.getString(mListType + "_empty_title");
            emptyDescription = ResourceManager.getString(mListType + "_empty_description");
            emptyImage = R.drawable.no_content_image;
        }

        if (emptyTitle.isEmpty()) {
            emptyTitle = ResourceManager.getString(R.string.default_empty_title);
        }
        if (emptyDescription.isEmpty()){
            emptyDescription = ResourceManager.getString(R.string.default_empty_description);
        }

        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(emptyTitle);
        ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(emptyDescription);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(emptyImage);

    }

    /**
     * The list is shown in both states because its header and footer live inside it.
     */
    protected void hideEmptyView() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    protected void configureList() {
        mListView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.VISIBLE);

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAllSubeventByType(mListType, configureQuery(), false, mCategoryIds, mSearch, mEventSlug, mShowPastEvents);

        // The default selector is kept so it can be restored once rows exist; with no rows it
        // stays transparent, so the header is never highlighted.
        Drawable defaultSelector = mListView.getSelector();
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setDrawSelectorOnTop(false);

        // The list's previous cursor is closed once a new one replaces it.
        if (mCursorAdapter != null) mCursorAdapter.getCursor().close();
        mCursorAdapter = new SubeventCursorAdapter(getActivity(), cursor, true);
        mListView.setAdapter(mCursorAdapter);

        if (cursor.getCount() > 0) {
            mListView.setFastScrollEnabled(true);
            mListView.setSelector(defaultSelector);
            mListView.setDrawSelectorOnTop(true);

            mListView.setOnItemClickListener((parent, view, position, id) -> {
                // The row id is used as the subevent id and looked up under the application's
                // current event slug, not mEventSlug.
                Subevent item = Subevent.retrieveData(id, AppgradeApplication.getCurrentEventSlug());
                openSubevent(item);
            });

            hideEmptyView();
        } else {
            // An empty list counts as a search result when either search text or category ids are
            // set.
            showEmptyView((!TextUtils.isEmpty(mSearch) || !TextUtils.isEmpty(mCategoryIds)));
        }
    }

    private void openSubevent (Subevent item) {
        // Access goes through SubeventManager only when a menu exists for the subevent's slug and
        // either the user is logged in for that slug or the subevent has restricted equal to 0.
        // Otherwise the keyboard is hidden and the plain subevent screen opens by id.
        if ((User.isLoggedIn(item.getSlug()) || item.getRestricted() == 0) && AppgradeDatabase.getInstance().hasMenuByEventSlug(item.getSlug())) {
            SubeventManager.Companion.init(item, getBaseActivity()).access();
        } else {
            KeyboardResources.hideKeyboard(getActivity());
            NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", item.getId());
        }
    }

    /**
     * Blank input does nothing. The code is looked up as a custom URL, and a non-empty slug counts
     * as a match: the field is cleared and the subevent opens. Otherwise a long toast reports the
     * code as unrecognized.
     */
    private void handleCode(EditText editText) {
        String code = editText.getText().toString();

        if (!TextUtils.isEmpty(code)) {
            KeyboardResources.hideKeyboard(getActivity());
            Subevent item = Subevent.retrieveDataByCustomURL(code);

            if (!TextUtils.isEmpty(item.getSlug())) {
                editText.setText("");
                NavigationManager.INSTANCE.open(getBaseActivity(), "subevent", item.getId());
            } else {
                Toast.makeText(getContext(), ResourceManager.getString(R.string.subevent_unrecognized_code), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The header is built anew on each call. The order of addView calls sets the top-to-bottom
     * order: code field, banner, then empty view. It is added with isSelectable false so it never
     * acts as a row.
     */
    private void configureHeader() {
        mHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_subevent, null);

        if (mShowHeaderAndFooter) {
            configureCodeInputView();
            configureAdvertisementView();
        }
        configureEmptyView();
        if (mShowHeaderAndFooter) {
            configurePastEventsButton();
        }

        if (mHeaderView.getParent() == null) {
            mListView.addHeaderView(mHeaderView, null, false);
        }
    }

    private void configureCodeInputView() {
        // The code field appears only when this resource flag is on.
        boolean isEnabledInput = ResourceManager.getFlag("subevent_restricted_access_enable");

        if (isEnabledInput) {
            LinearLayout codeInputView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.header_subevent_code, null);

            codeInputView.setBackgroundColor(AppgradeApplication.mainColor);

            EditText editText = (EditText) codeInputView.findViewById(R.id.subevent_code_input);
            editText.setHint(ResourceManager.getString(R.string.subevent_code_hint));

            TextView buttonText = (TextView) codeInputView.findViewById(R.id.subevent_code_button);
            buttonText.setText(ResourceManager.getString(R.string.ok));
            // The field's text is read when OK is tapped, not when the listener is set.
            buttonText.setOnClickListener(v -> handleCode(editText));

            mHeaderView.addView(codeInputView);
        }
    }

    /**
     * The banner view is attached only if it has no parent yet. Its placeholder is hidden when
     * there are no advertisement ids.
     */
    private void configureAdvertisementView() {
        configureBannerImages();
        hideEntrySpecificViews();
        if (mBannerHeaderView.getParent() == null) {
            mHeaderView.addView(mBannerHeaderView);
        }

        if (mAdvertisementIds.size() <= 0) {
            mBannerHeaderView.findViewById(R.id.header_placeholder).setVisibility(View.GONE);
        }
    }

    private void configureEmptyView() {
        // The empty view lives inside the list header
        mHeaderView.addView(mEmptyView);
    }

    private void configurePastEventsButton() {
        // The footer button is added only when the database reports past subevents of this type.
        // It opens a new SubeventFragment with past events on and header and footer off, so the
        // past list has no code field, banner or further past-events button.
        boolean anyPastEvents = AppgradeDatabase.getInstance().hasAnyPastSubeventByType(mListType);

        if (anyPastEvents) {
            final View pastEventsCell = LayoutInflater.from(getActivity()).inflate(R.layout.cell_button, null);
            mListView.addFooterView(pastEventsCell);

            Button pastEventsButton = pastEventsCell.findViewById(R.id.button_detail);
            pastEventsButton.setAllCaps(false);
            pastEventsButton.setText(ResourceManager.getString(R.string.button_past_event));
            pastEventsButton.setOnClickListener(v -> getBaseActivity().switchContent(SubeventFragment.newInstance(mListType, OPT_ALL, true, false, mEventSlug)));
        }
    }

    @Override
	protected void update() {
		configureList();
	}

	/**
	 * Only stores the text; the list changes at the next update.
	 */
	public void setSearch (String search) {
		if (!mSearch.equals(search)) {
			mSearch = search;
		}
	}

    public void setCategoryIds(String categoryIds) {
        mCategoryIds = categoryIds;
    }

}
