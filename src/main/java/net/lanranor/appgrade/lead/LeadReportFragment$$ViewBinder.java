/*
 * Connects the views of the lead report layout to LeadReportFragment's fields. bind looks up each
 * view by id in the given source and casts it to the field's type, and unbind sets the same nine
 * fields back to null. The fragment can use its chart and text views only between these two calls.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.TextView;
import net.lanranor.R;
import org.eazegraph.lib.charts.PieChart;

import butterknife.ButterKnife;

public class LeadReportFragment$$ViewBinder<T extends LeadReportFragment> implements ButterKnife.ViewBinder<T> {

    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming the quoted field when the layout lacks the
        // id, and castView does the same when the view has another type. A layout mismatch
        // therefore shows up at bind time, not as a null later.
        target.mAveragePieChart = (PieChart) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_average_chart, "field 'mAveragePieChart'"), R.id.lead_report_average_chart, "field 'mAveragePieChart'");
        target.mRatingAverageText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_average_text, "field 'mRatingAverageText'"), R.id.lead_report_average_text, "field 'mRatingAverageText'");
        target.mQualityTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_quality_title, "field 'mQualityTitle'"), R.id.lead_report_quality_title, "field 'mQualityTitle'");
        // The six rating counts map one to one onto lead_report_rating_0 through
        // lead_report_rating_5. A new rating level needs a field, a view id and a line here and in
        // unbind.
        target.mLeadCountByRating0 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_0, "field 'mLeadCountByRating0'"), R.id.lead_report_rating_0, "field 'mLeadCountByRating0'");
        target.mLeadCountByRating1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_1, "field 'mLeadCountByRating1'"), R.id.lead_report_rating_1, "field 'mLeadCountByRating1'");
        target.mLeadCountByRating2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_2, "field 'mLeadCountByRating2'"), R.id.lead_report_rating_2, "field 'mLeadCountByRating2'");
        target.mLeadCountByRating3 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_3, "field 'mLeadCountByRating3'"), R.id.lead_report_rating_3, "field 'mLeadCountByRating3'");
        target.mLeadCountByRating4 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_4, "field 'mLeadCountByRating4'"), R.id.lead_report_rating_4, "field 'mLeadCountByRating4'");
        target.mLeadCountByRating5 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_report_rating_5, "field 'mLeadCountByRating5'"), R.id.lead_report_rating_5, "field 'mLeadCountByRating5'");
    }

    public void unbind(T target) {
        // Clearing every field drops the fragment's references to the old view tree, so the
        // fragment must not touch these fields after unbind.
        target.mAveragePieChart = null;
        target.mRatingAverageText = null;
        target.mQualityTitle = null;
        target.mLeadCountByRating0 = null;
        target.mLeadCountByRating1 = null;
        target.mLeadCountByRating2 = null;
        target.mLeadCountByRating3 = null;
        target.mLeadCountByRating4 = null;
        target.mLeadCountByRating5 = null;
    }
}
