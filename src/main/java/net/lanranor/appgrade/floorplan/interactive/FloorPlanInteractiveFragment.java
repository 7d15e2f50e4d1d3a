/*
 * Shows the floor plan one floor at a time. onCreate parses all stands, turns the places passed in
 * through newInstance into highlighted stands and picks the starting floor; onCreateView builds
 * one button per floor and the drawing view, then shows that floor. The search menu starts
 * FloorplanSearchActivity, and its result replaces the highlighted set and jumps to the floor of a
 * match. The highlighted set is shared by reference with the drawing view, which reads it on every
 * draw.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 * The interactive floor plan, floor by floor, with the given places highlighted; its search picks
 * a company or service (FloorplanSearchActivity) and highlights its stands.
 */
public class FloorPlanInteractiveFragment extends ContentFragment {
    private static final String PLACES = "places";
    /**
     * Parsed once in onCreate; its stand list and id map are the only source of stands for every
     * floor.
     */
    private final ParserFloorplan mParser = new ParserFloorplan();
    /**
     * Passed by reference to FloorplanCreator.show, so clearing or filling it here changes what
     * the view draws on its next draw.
     */
    private final Set<Stand> mHighlighted = new HashSet<>();
    private FloorplanCreator mPlan;
    /**
     * The floor now shown; kept so a search with no match can stay on the current floor.
     */
    private int mFloor;

    public static FloorPlanInteractiveFragment newInstance(ArrayList<Place> places) {
        FloorPlanInteractiveFragment fragment = new FloorPlanInteractiveFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(PLACES, places);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mParser.parse();
        ArrayList<Place> places = getArguments() != null ? getArguments().getParcelableArrayList(PLACES) : null;
        if (places != null) {
            for (Place place : places) {
                // Places are matched to stands by id; a place with no stand in the parsed plan is
                // skipped rather than highlighted.
                Stand stand = mParser.mStandHashMap.get(place.getId());
                if (stand != null) mHighlighted.add(stand);
            }
        }
        // The start floor is that of some highlighted stand (a HashSet has no fixed order), else
        // the first parsed stand's floor, else 0. With no places and stands on floors 2 and 3
        // listed floor 3 first, the plan opens on floor 3.
        mFloor = mHighlighted.isEmpty() ? (mParser.mStandList.isEmpty() ? 0 : mParser.mStandList.get(0).floor) : mHighlighted.iterator().next().floor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floorplan_interactive, container, false);
        LinearLayout floors = view.findViewById(R.id.floorplan_floors);
        // A TreeSet drops duplicate floors and sorts them, so floors 3, 1, 3, 2 give buttons for
        // 1, 2, 3 in that order.
        TreeSet<Integer> floorNumbers = new TreeSet<>();
        for (Stand stand : mParser.mStandList) floorNumbers.add(stand.floor);
        for (final Integer floor : floorNumbers) {
            BorderlessButton button = (BorderlessButton) inflater.inflate(R.layout.button_floor, floors, false);
            button.setText(String.format(ResourceManager.getString(R.string.floorplan_floor), floor));
            // Each lambda captures its own floor number, so every button shows its floor.
            button.setOnClickListener(v -> showFloor(floor));
            floors.addView(button);
        }
        // The floor switcher is hidden when the plan has one floor or none.
        floors.setVisibility(floorNumbers.size() > 1 ? View.VISIBLE : View.GONE);
        // The drawing view is made before showFloor, which needs mPlan.
        mPlan = new FloorplanCreator(getActivity());
        ((ViewGroup) view.findViewById(R.id.floorplan_plan)).addView(mPlan);
        showFloor(mFloor);
        return view;
    }

    private void showFloor(int floor) {
        mFloor = floor;
        ArrayList<Stand> stands = new ArrayList<>();
        // Only the stands of the chosen floor go to the view; the highlighted set is passed whole,
        // and the view highlights only the stands it is drawing.
        for (Stand stand : mParser.mStandList) if (stand.floor == floor) stands.add(stand);
        mPlan.show(stands, mHighlighted);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_floorplan, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_floorplan_search) {
            startActivityForResult(new Intent(getActivity(), FloorplanSearchActivity.class), FloorplanSearchActivity.SEARCH_REQUEST_CODE);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Highlights the stands of the company, or the services, that the search returned. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, a cancelled search or an empty result leave the highlights as
        // they were.
        if (requestCode != FloorplanSearchActivity.SEARCH_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null) return;
        long companyId = data.getLongExtra(FloorplanSearchActivity.COMPANY_ID, 0);
        String type = data.getStringExtra(FloorplanSearchActivity.PLACE_TYPE);
        String info = data.getStringExtra(FloorplanSearchActivity.PLACE_INFO);
        mHighlighted.clear();
        for (Stand stand : mParser.mStandList) {
            // A company id of 0 stands for no company, so it never matches a stand.
            boolean company = companyId != 0 && stand.exhibitorId == companyId;
            // A service matches on both the stand type and the exhibitor name, compared exactly; a
            // missing type or info matches nothing.
            boolean service = type != null && type.equals(stand.type) && info != null && info.equals(stand.getExhibitorName());
            if (company || service) mHighlighted.add(stand);
        }
        // With no match the current floor is redrawn, now without highlights; otherwise the plan
        // jumps to the floor of some matched stand.
        showFloor(mHighlighted.isEmpty() ? mFloor : mHighlighted.iterator().next().floor);
    }
}
