/*
 * Lists companies from the database for the floorplan search screen and returns the tapped one to
 * the hosting activity. onCreateView inflates a plain list and loads it with an empty search. The
 * activity calls loadList again with each normalized query. Each load either swaps in a new
 * cursor-backed adapter or switches to the empty view, so after any load exactly one of the list
 * and the empty layout is visible.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredImageView;
import net.lanranor.views.ColoredTextView;

public class FloorplanCompanyFragment extends Fragment {
    private ListView mListView;
    private LinearLayout mEmptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mListView = view.findViewById(R.id.listView);
        mEmptyView = view.findViewById(R.id.empty_layout);

        // Add dynamic padding according to device density
        int padding_16 = DpiToPixelConverter.convert(getContext(), 16);
        // With this scrollbar style the scrollbar is drawn in the side padding over the edge,
        // rather than narrowing the rows.
        mListView.setPadding(padding_16, 0, padding_16, 0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // The id passed here is the row's _id column, as a cursor adapter reports it. It is
        // written into the activity's own intent and returned with RESULT_OK before the screen
        // closes.
        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            getActivity().getIntent().putExtra(FloorplanSearchActivity.COMPANY_ID, id);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            KeyboardResources.hideKeyboard(getActivity());
            getActivity().finish();
        });

        loadList("");
        return view;
    }

    protected void loadList(String searchText) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();
        Cursor cursor = database.retrieveCompaniesWithPlaces(searchText);
      
        // With no rows the old adapter stays attached but hidden, so the empty view is what the
        // user sees; a cursor no list shows any more is closed.
        if (cursor.getCount() > 0) {
            // Closes the cursor of the adapter that is about to be replaced, before the new
            // adapter is set.
            if (mListView.getAdapter() != null) ((SimpleCursorAdapter) mListView.getAdapter()).getCursor().close();
            // Shows the name column of each row in the platform's one-line item layout.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, cursor, new String[]{"name"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
            mListView.setAdapter(adapter);
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            cursor.close();
            showEmptyView();
        }
    }

    public void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.findViewById(R.id.empty_description).setVisibility(View.GONE);

        String title = ResourceManager.getString("floorplan_company_empty_title");
        ((ColoredTextView) mEmptyView.findViewById(R.id.empty_title)).setText(title);
        ((ColoredImageView) mEmptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.no_content_image);
    }
}
