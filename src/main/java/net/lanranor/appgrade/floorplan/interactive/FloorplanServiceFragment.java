/*
 * Lists visible services by their info text for the floorplan search and returns the tapped one's
 * type and info to the hosting activity. The current cursor is kept in a field because the click
 * listener reads its row rather than the adapter's id. loadList swaps that cursor on each search.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DpiToPixelConverter;
import net.lanranor.util.KeyboardResources;

public class FloorplanServiceFragment extends Fragment {

    private ListView mListView;
    /**
     * Cursor behind the current adapter; list positions index its rows directly.
     */
    private Cursor cursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mListView = view.findViewById(R.id.listView);

        // Add dynamic padding according to device density
        int padding_16 = DpiToPixelConverter.convert(getContext(), 16);
        // Adds 16 dp of padding on each side, with the scrollbar drawn over that padding.
        mListView.setPadding(padding_16, 0, padding_16, 0);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Moves to the tapped row so the type and info read below belong to it. Both are
            // returned as intent extras with RESULT_OK.
            cursor.moveToPosition(position);
            String place_type = cursor.getString(cursor.getColumnIndex("type"));
            String place_info = cursor.getString(cursor.getColumnIndex("info"));
            getActivity().getIntent().putExtra(FloorplanSearchActivity.PLACE_TYPE, place_type);
            getActivity().getIntent().putExtra(FloorplanSearchActivity.PLACE_INFO, place_info);
            getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
            KeyboardResources.hideKeyboard(getActivity());
            getActivity().finish();
        });

        loadList("");
        return view;
    }

    protected void loadList(String searchText) {
        AppgradeDatabase database = AppgradeDatabase.getInstance();

        // Each search replaces the cursor (closing the last) and the list's adapter with it, so the
        // rows shown are the ones a tap reads; a search that matches nothing empties the list.
        if (cursor != null) cursor.close();
        cursor = database.retrieveAllVisibleServicesName(searchText);
        // Shows the info column. Unlike the company list, this list has no separate empty view.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_1, cursor, new String[]{"info"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_AUTO_REQUERY);
        mListView.setAdapter(adapter);
    }
}
