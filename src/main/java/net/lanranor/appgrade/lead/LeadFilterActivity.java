/*
 * The filter screen for the lead list, started with the current choices as extras and finishing
 * with the new ones as RESULT_OK. onCreate builds one radio group for the sort and one checkbox
 * list each for ratings, event days and team members, pre-checking what the extras name. Each
 * checkbox list has a parallel list of values, and apply reads the checked boxes back through
 * those values into comma-separated strings.
 */
package net.lanranor.appgrade.lead;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.Event;
import net.lanranor.util.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lead list's filter: the sort, the ratings, the event days (epoch ms) and the team members who
 * scanned, returned as filter_sort_selected, filter_rating_values, filter_date_ranges and
 * filter_person_ids (comma-separated).
 */
public class LeadFilterActivity extends AppCompatActivity {

    public enum SortType {
        /**
         * Each constant holds an ORDER BY clause; RATING puts the highest bookmark value first and
         * breaks ties by name, ignoring case.
         */
        RATING("bookmark.value DESC, lead.name COLLATE NOCASE"),
        NAME("lead.name COLLATE NOCASE"),
        DATE("lead.pub_date DESC");

        private final String mOrderBy;

        SortType(String orderBy) {
            mOrderBy = orderBy;
        }

        public String toSQL() {
            return mOrderBy;
        }
    }

    /**
     * Each box list pairs by index with a value list: mDays with mDayValues, mPersons with
     * mPersonValues, mRatings with the fixed list in apply.
     */
    private final List<CheckBox> mRatings = new ArrayList<>(), mDays = new ArrayList<>(), mPersons = new ArrayList<>();
    private final List<String> mDayValues = new ArrayList<>(), mPersonValues = new ArrayList<>();
    private RadioGroup mSort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the views inflate with it;
        // a white main text colour picks the dark theme.
        setTheme(ResourceManager.getColor(R.color.main_text_color) == Color.WHITE ? R.style.Theme_Lanranor : R.style.Theme_LanranorLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        Intent intent = getIntent();
        LinearLayout list = findViewById(R.id.category_list);

        mSort = new RadioGroup(this);
        SortType selected = (SortType) intent.getSerializableExtra("filter_sort_selected");
        for (SortType sort : SortType.values()) {
            RadioButton button = new RadioButton(this);
            // Ids start at 1, so getCheckedRadioButtonId's -1 for no choice can't match a sort;
            // NAME, ordinal 1, gets id 2.
            button.setId(sort.ordinal() + 1);
            button.setText(ResourceManager.getString("lead_sort_" + sort.name().toLowerCase(Locale.ROOT)));
            mSort.addView(button);
            if (sort == selected) button.setChecked(true);
        }
        list.addView(mSort);

        title(list, R.string.lead_rating);
        List<String> ratings = split(intent.getStringExtra("filter_rating_values"));
        // Boxes go from 5 down to 1, the order of the value list in apply; the two must stay in
        // the same order.
        for (int rating = 5; rating >= 1; rating--) {
            mRatings.add(box(list, ResourceManager.getString("lead_rating_" + rating), ratings.contains(String.valueOf(rating))));
        }

        title(list, R.string.menu_dates);
        List<String> days = split(intent.getStringExtra("filter_date_ranges"));
        SimpleDateFormat format = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        for (Date day : Event.Companion.days()) {
            // Days are matched and returned as their epoch milliseconds in text, not as the
            // formatted label.
            mDayValues.add(String.valueOf(day.getTime()));
            mDays.add(box(list, format.format(day), days.contains(String.valueOf(day.getTime()))));
        }

        title(list, R.string.lead_owner);
        List<String> persons = split(intent.getStringExtra("filter_person_ids"));
        // try-with-resources closes the cursor; getColumnIndexOrThrow throws if the query has no
        // _id or name column.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveTeamMembers()) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                mPersonValues.add(id);
                mPersons.add(box(list, cursor.getString(cursor.getColumnIndexOrThrow("name")), persons.contains(id)));
            }
        }
        findViewById(R.id.category_apply).setOnClickListener(view -> apply());
    }

    private static List<String> split(String csv) {
        // A null or empty extra gives an empty list, so nothing is pre-checked; the list from
        // Arrays.asList is only read.
        return TextUtils.isEmpty(csv) ? new ArrayList<>() : Arrays.asList(csv.split(","));
    }

    private void title(LinearLayout list, int text) {
        TextView title = new TextView(this);
        title.setText(ResourceManager.getString(text));
        title.setPadding(0, 24, 0, 8);
        list.addView(title);
    }

    private CheckBox box(LinearLayout list, String text, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setChecked(checked);
        list.addView(box);
        return box;
    }

    private static String checked(List<CheckBox> boxes, List<String> values) {
        List<String> chosen = new ArrayList<>();
        // Values come out in box order, so checking ratings 4 and 2 gives "4,2"; no box checked
        // gives an empty string.
        for (int i = 0; i < boxes.size(); i++) if (boxes.get(i).isChecked()) chosen.add(values.get(i));
        return TextUtils.join(",", chosen);
    }

    private void apply() {
        List<String> ratingValues = Arrays.asList("5", "4", "3", "2", "1");
        Intent result = new Intent();
        int sort = mSort.getCheckedRadioButtonId();
        // Id 2 maps back to values()[1], NAME; with no choice the result falls back to RATING.
        result.putExtra("filter_sort_selected", sort > 0 ? SortType.values()[sort - 1] : SortType.RATING);
        result.putExtra("filter_rating_values", checked(mRatings, ratingValues));
        result.putExtra("filter_date_ranges", checked(mDays, mDayValues));
        result.putExtra("filter_person_ids", checked(mPersons, mPersonValues));
        setResult(RESULT_OK, result);
        finish();
    }
}
