/*
 * Connects a LeadAdapter.ViewHolder to one lead row. bind finds the name, subtitle, picture, sync
 * indicator, owner tag and five rating images by id, casts each to its declared type and stores it
 * in the holder; unbind sets the same ten fields back to null. Any missing id makes bind throw, so
 * every row layout used with this holder must contain all ten views.
 */
package net.lanranor.appgrade.lead;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import net.lanranor.R;
import net.lanranor.views.PersonCircleImageView;

import butterknife.ButterKnife;

public class LeadAdapter$ViewHolder$$ViewBinder<T extends LeadAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

    /**
     * source is the row view the ids are looked up under; the string passed with each id only
     * names the field in the error when that id is missing.
     */
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.mNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_name, "field 'mNameView'"), R.id.lead_name, "field 'mNameView'");
        target.mSubtitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_subtitle, "field 'mSubtitleView'"), R.id.lead_subtitle, "field 'mSubtitleView'");
        target.mPictureView = (PersonCircleImageView) finder.castView((View) finder.findRequiredView(source, R.id.lead_picture, "field 'mPictureView'"), R.id.lead_picture, "field 'mPictureView'");
        target.mSyncIndicator = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.sync_indicator, "field 'mSyncIndicator'"), R.id.sync_indicator, "field 'mSyncIndicator'");
        target.mLeadOwner = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.lead_owner_tag, "field 'mLeadOwner'"), R.id.lead_owner_tag, "field 'mLeadOwner'");
        // The five rating images are bound one by one to their own fields, one field for each star
        // of the row.
        target.mRatingBar1 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_1, "field 'mRatingBar1'"), R.id.rating_bar_1, "field 'mRatingBar1'");
        target.mRatingBar2 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_2, "field 'mRatingBar2'"), R.id.rating_bar_2, "field 'mRatingBar2'");
        target.mRatingBar3 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_3, "field 'mRatingBar3'"), R.id.rating_bar_3, "field 'mRatingBar3'");
        target.mRatingBar4 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_4, "field 'mRatingBar4'"), R.id.rating_bar_4, "field 'mRatingBar4'");
        target.mRatingBar5 = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.rating_bar_5, "field 'mRatingBar5'"), R.id.rating_bar_5, "field 'mRatingBar5'");
    }

    /**
     * Clears the views only; the holder object itself stays usable and can be bound again.
     */
    public void unbind(T target) {
        target.mNameView = null;
        target.mSubtitleView = null;
        target.mPictureView = null;
        target.mSyncIndicator = null;
        target.mLeadOwner = null;
        target.mRatingBar1 = null;
        target.mRatingBar2 = null;
        target.mRatingBar3 = null;
        target.mRatingBar4 = null;
        target.mRatingBar5 = null;
    }
}
