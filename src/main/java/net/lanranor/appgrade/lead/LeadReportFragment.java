/*
 * Builds a lead report screen from one database query that yields a rating value per row.
 * `onCreate` tallies the rows into counts for ratings 0 to 5. `onCreateView` binds the views and
 * then draws three parts from those counts: a pie chart of the rating split, an icon for the
 * average rating, and a caption with the count for each rating. `mCountAllRating` is set by
 * `createLeadQualityChart` and read by `createLeadRatingAverageChart`, so those two must run in
 * that order.
 */
package net.lanranor.appgrade.lead;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.DetailFragment;
import net.lanranor.util.ResourceManager;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;

public class LeadReportFragment extends DetailFragment {

    @Bind(R.id.lead_report_average_chart) PieChart mAveragePieChart;
    @Bind(R.id.lead_report_average_text) TextView mRatingAverageText;
    @Bind(R.id.lead_report_quality_title) TextView mQualityTitle;
    @Bind(R.id.lead_report_rating_0) TextView mLeadCountByRating0;
    @Bind(R.id.lead_report_rating_1) TextView mLeadCountByRating1;
    @Bind(R.id.lead_report_rating_2) TextView mLeadCountByRating2;
    @Bind(R.id.lead_report_rating_3) TextView mLeadCountByRating3;
    @Bind(R.id.lead_report_rating_4) TextView mLeadCountByRating4;
    @Bind(R.id.lead_report_rating_5) TextView mLeadCountByRating5;

    private int mCountAllRating = 0;
    private Cursor mLeadCountByRatingCursor;
    /**
     * Rating value to number of rows with that value; all six keys 0–5 are pre-filled with 0 so
     * every lookup below returns a number.
     */
    private HashMap<Integer, Integer> mRatingValueHash = new HashMap<>();

    public static LeadReportFragment newInstance(int totalLeads) {
        LeadReportFragment fragment = new LeadReportFragment();

        Bundle args = new Bundle();
        args.putInt("totalLeads", totalLeads);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLeadCountByRatingCursor = AppgradeDatabase.getInstance().retrieveLeadsCountByQuality();

        mRatingValueHash.put(5, 0);
        mRatingValueHash.put(4, 0);
        mRatingValueHash.put(3, 0);
        mRatingValueHash.put(2, 0);
        mRatingValueHash.put(1, 0);
        mRatingValueHash.put(0, 0);

        // Each cursor row adds one to the count for its "value" column. For example, rows with
        // values 5, 5 and 2 give counts 5→2 and 2→1, with the other ratings left at 0. The cursor
        // is closed once all rows are read.
        while (mLeadCountByRatingCursor.moveToNext()) {
            int key = mLeadCountByRatingCursor.getInt(mLeadCountByRatingCursor.getColumnIndex("value"));
            mRatingValueHash.put(key, mRatingValueHash.get(key) + 1);
        }
        mLeadCountByRatingCursor.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_lead_report, null);

        ButterKnife.bind(this, view);
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.lead_report_title));

        createLeadQualityChart();
        createLeadRatingAverageChart();
        createLeadQualityByRating();

        return view;
    }

    public void createLeadQualityChart() {
        mQualityTitle.setText(ResourceManager.getString(R.string.lead_rating));
        // Sum of all six counts, including rating 0; `createLeadRatingAverageChart` divides by it.
        mCountAllRating =  mRatingValueHash.get(5) + mRatingValueHash.get(4) + mRatingValueHash.get(3) + mRatingValueHash.get(2) + mRatingValueHash.get(1) + mRatingValueHash.get(0);

        // One slice per rating from 5 down to 0, sized by its count; rating 0 uses a different
        // colour resource from the others.
        mAveragePieChart.addPieSlice(new PieModel("5", mRatingValueHash.get(5), ResourceManager.getColor(R.color.rating5)));
        mAveragePieChart.addPieSlice(new PieModel("4", mRatingValueHash.get(4), ResourceManager.getColor(R.color.rating4)));
        mAveragePieChart.addPieSlice(new PieModel("3", mRatingValueHash.get(3), ResourceManager.getColor(R.color.rating3)));
        mAveragePieChart.addPieSlice(new PieModel("2", mRatingValueHash.get(2), ResourceManager.getColor(R.color.rating2)));
        mAveragePieChart.addPieSlice(new PieModel("1", mRatingValueHash.get(1), ResourceManager.getColor(R.color.rating1)));
        mAveragePieChart.addPieSlice(new PieModel("0", mRatingValueHash.get(0), ResourceManager.getColor(R.color.past_event_waiting)));
        mAveragePieChart.setUsePieRotation(false);
        mAveragePieChart.setDrawValueInPie(false);
        mAveragePieChart.setInnerPadding(80);
        mAveragePieChart.startAnimation();
    }

    private void createLeadRatingAverageChart() {
        // Weighted sum of ratings divided by the number of rated rows, in integer arithmetic, so
        // the result is truncated. With counts 5→2 and 2→1 this gives (10 + 2) / 3 = 4. Rating 0
        // adds nothing to the sum but does count in the divisor. With no rows the average is 0,
        // avoiding a division by zero.
        int average = mCountAllRating == 0 ? 0
                : ((mRatingValueHash.get(5) * 5) + (mRatingValueHash.get(4) * 4) + (mRatingValueHash.get(3) * 3) + (mRatingValueHash.get(2) * 2) + mRatingValueHash.get(1)) / mCountAllRating;
        // The rating-0 icon is the starting value; any average outside 0–5 falls to `default` and
        // keeps it.
        Drawable drawable = getResources().getDrawable(R.drawable.lead_rating_0);
        switch (average) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.lead_rating_0);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.lead_rating_1);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.lead_rating_2);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.lead_rating_3);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.lead_rating_4);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.lead_rating_5);
                break;
            default:
                break;
        }

        mRatingAverageText.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mRatingAverageText.setText(ResourceManager.getString(R.string.lead_report_average));
    }

    private void createLeadQualityByRating() {
        // A count of 0 or 1 takes the singular string, and anything larger the plural. The count
        // is formatted into the chosen string.
        String countCaption5 = String.format((mRatingValueHash.get(5) <= 1) ? ResourceManager.getString(R.string.lead_count_singular) : ResourceManager.getString(R.string.lead_count_plural),
                        mRatingValueHash.get(5));
        String countCaption4 = String.format((mRatingValueHash.get(4) <= 1) ? ResourceManager.getString(R.string.lead_count_singular) : ResourceManager.getString(R.string.lead_count_plural),
                        mRatingValueHash.get(4));
        String countCaption3 = String.format((mRatingValueHash.get(3) <= 1) ? ResourceManager.getString(R.string.lead_count_singular) : ResourceManager.getString(R.string.lead_count_plural),
                        mRatingValueHash.get(3));
        String countCaption2 = String.format((mRatingValueHash.get(2) <= 1) ? ResourceManager.getString(R.string.lead_count_singular) : ResourceManager.getString(R.string.lead_count_plural),
                        mRatingValueHash.get(2));
        String countCaption1 = String.format((mRatingValueHash.get(1) <= 1) ? ResourceManager.getString(R.string.lead_count_singular) : ResourceManager.getString(R.string.lead_count_plural),
                        mRatingValueHash.get(1));
        // The condition is written the other way round, but the outcome matches the other ratings:
        // 0 or 1 gives singular, more than 1 gives plural.
        String countCaption0 = String.format((mRatingValueHash.get(0) > 1) ? ResourceManager.getString(R.string.lead_count_plural) : ResourceManager.getString(R.string.lead_count_singular),
                        mRatingValueHash.get(0));

        mLeadCountByRating5.setText(countCaption5);
        mLeadCountByRating4.setText(countCaption4);
        mLeadCountByRating3.setText(countCaption3);
        mLeadCountByRating2.setText(countCaption2);
        mLeadCountByRating1.setText(countCaption1);
        mLeadCountByRating0.setText(countCaption0);
    }
}
