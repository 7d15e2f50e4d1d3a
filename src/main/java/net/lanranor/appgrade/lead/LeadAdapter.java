/*
 * Feeds a list view with one row per lead: getView inflates a row or reuses a recycled one, and
 * its ViewHolder fills in the lead's picture, name, owner tag, company subtitle, sync marker and
 * rating bars. The image options, owner color and rating-to-color map are built once in the
 * constructor and shared by every row. The adapter holds the lead list by reference, and
 * updateData swaps it and triggers a redraw.
 */
package net.lanranor.appgrade.lead;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Lead;
import net.lanranor.model.Person;
import net.lanranor.util.Placeholder;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.PersonCircleImageView;

public class LeadAdapter extends BaseAdapter {

	private final DisplayImageOptions mImageLoaderOptions;
	private final LayoutInflater mLayoutInflater;
	/**
	 * Read by getCount, getItem and getView, and replaced whole by updateData; it is not copied,
	 * so changes made to the passed list show up in the rows.
	 */
	private List<Lead> mLeads;

	/**
	 * Maps a rating value to the tint for its bars; setRatingBar looks it up with the rating
	 * itself as the key.
	 */
	private HashMap<Integer, Integer> mHashColors;
	private final int mOwnerColor;

	LeadAdapter(Context context, List<Lead> personList) {
		mLeads = personList;
		mLayoutInflater = (LayoutInflater)context.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);

		Drawable loadingImage = Placeholder.loadingPersonImage();
		Drawable emptyImage = Placeholder.emptyPersonImage();
		mOwnerColor = ResourceManager.getColor(R.color.owner_color);

		mHashColors = Bookmark.hashRatingColors();

		// One options object serves all rows: an empty photo URI and a failed load both show the
		// empty-person drawable, and the loading drawable shows in the meantime. Results are
		// cached in memory and on disk, so rows scrolled back into view don't load again.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageForEmptyUri(emptyImage);
		builder.showImageOnFail(emptyImage);
		builder.showImageOnLoading(loadingImage);
		builder.cacheInMemory(true);
		builder.cacheOnDisk(true);
		mImageLoaderOptions = builder.build();
	}

	@Override public int getCount() {
		return mLeads.size();
	}

	@Override public Object getItem(int i) {
		return mLeads.get(i);
	}

	/**
	 * The row id is the lead's own id, so it follows the lead rather than its position.
	 */
	@Override public long getItemId(int i) {
		return mLeads.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		Lead lead = mLeads.get(i);

		// A ViewHolder keeps references to children views to avoid unneccessary calls
		// to findViewById() on each row.
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.cell_entity_lead, viewGroup,false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);

			// Cache the viewHolder object inside the fresh view.
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

			// View is being recycled, retrieve the viewHolder object from tag.
		}

		// Binding runs on both fresh and recycled rows, so bindViewHolder must set every view
		// explicitly or a recycled row keeps the previous lead's values.
		viewHolder.bindViewHolder(lead);
		((GradientDrawable) viewHolder.mLeadOwner.getBackground())
				.setColor(mOwnerColor);
		return convertView;
	}

	/**
	 * Without notifyDataSetChanged the list view keeps drawing the old data, because it would not
	 * query getCount and getView again.
	 */
	public void updateData(ArrayList<Lead> data) {
		mLeads = data;
		notifyDataSetChanged();
	}

	/**
	 * ViewHolder keeps references to children views to avoid unnecessary calls
	 * to findViewById() on each row.
	 */
	class ViewHolder {

		@Bind(R.id.lead_name) TextView mNameView;
		@Bind(R.id.lead_subtitle) TextView mSubtitleView;
		@Bind(R.id.lead_picture) PersonCircleImageView mPictureView;
		@Bind(R.id.sync_indicator) ImageView mSyncIndicator;
		@Bind(R.id.lead_owner_tag) TextView mLeadOwner;
		@Bind(R.id.rating_bar_1) ImageView mRatingBar1;
		@Bind(R.id.rating_bar_2) ImageView mRatingBar2;
		@Bind(R.id.rating_bar_3) ImageView mRatingBar3;
		@Bind(R.id.rating_bar_4) ImageView mRatingBar4;
		@Bind(R.id.rating_bar_5) ImageView mRatingBar5;

		public ViewHolder(View v) {
			ButterKnife.bind(this, v);
		}

		private void bindViewHolder(Lead lead) {
			// The name of the entity looked up from the lead's from-person in the current event
			// fills the owner tag.
			Entity person = Person.retrieveSimpleData(lead.getFromPerson(), AppgradeApplication.getCurrentEventSlug());

			// Load the picture for this entry
			ImageLoader.getInstance().displayImage(
					lead.getPhoto(), mPictureView, mImageLoaderOptions);

			mNameView.setText(lead.getName());

			// Visibility is set both ways because a row may be recycled: an empty owner name hides
			// the tag, and a non-empty one shows it again.
			boolean displayed = !TextUtils.isEmpty(person.getName());
			int vis = displayed? View.VISIBLE : View.GONE;
			mLeadOwner.setText(person.getName());
			mLeadOwner.setVisibility(vis);

			displayed = !TextUtils.isEmpty(lead.getCompanyName());
			vis = displayed? View.VISIBLE : View.GONE;
			mSubtitleView.setText(lead.getCompanyName());
			mSubtitleView.setVisibility(vis);

			// A lead with a credential id but person id 0 overrides the values set above. With no
			// name, the title becomes the participant label, a space, then the credential id. The
			// subtitle is forced visible with the update-failed text in place of the company name,
			// so this block must stay after the company block.
			if(!TextUtils.isEmpty(lead.getCredentialId()) && lead.getPersonId() == 0){
				if(TextUtils.isEmpty(lead.getName())){
					mNameView.setText(ResourceManager.getString(R.string.lead_title_participant) + " " + lead.getCredentialId());
				}
				mSubtitleView.setVisibility(View.VISIBLE);
				mSubtitleView.setText(ResourceManager.getString(R.string.lead_update_failed_title));
			}

			// The indicator shows only while the lead is unsynced and is tinted with the owner
			// color.
			vis = lead.isSynced() ? View.GONE : View.VISIBLE;
			mSyncIndicator.setVisibility(vis);
			mSyncIndicator.setColorFilter(mOwnerColor, PorterDuff.Mode.SRC_ATOP);

			setRatingBar(lead);
		}

		private void setRatingBar(Lead lead){
			Bookmark leadRate = lead.getBookmarks().get("rating");

			int value = (int)leadRate.getValue();
			// Each case sets all five bars because a recycled row may still show an earlier lead's
			// bars. For example, rating 3 shows bars 1 to 3 in the color mapped to 3 and hides
			// bars 4 and 5.
			switch (value){
				case 1:
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar2.setVisibility(View.GONE);
					mRatingBar3.setVisibility(View.GONE);
					mRatingBar4.setVisibility(View.GONE);
					mRatingBar5.setVisibility(View.GONE);
					break;
				case 2:
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar2.setVisibility(View.VISIBLE);
					mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar3.setVisibility(View.GONE);
					mRatingBar4.setVisibility(View.GONE);
					mRatingBar5.setVisibility(View.GONE);
					break;
				case 3:
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar2.setVisibility(View.VISIBLE);
					mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar3.setVisibility(View.VISIBLE);
					mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar4.setVisibility(View.GONE);
					mRatingBar5.setVisibility(View.GONE);
					break;
				case 4:
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar2.setVisibility(View.VISIBLE);
					mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar3.setVisibility(View.VISIBLE);
					mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar4.setVisibility(View.VISIBLE);
					mRatingBar4.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar5.setVisibility(View.GONE);
					break;
				case 5:
					mRatingBar1.setVisibility(View.VISIBLE);
					mRatingBar1.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar2.setVisibility(View.VISIBLE);
					mRatingBar2.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar3.setVisibility(View.VISIBLE);
					mRatingBar3.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar4.setVisibility(View.VISIBLE);
					mRatingBar4.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);

					mRatingBar5.setVisibility(View.VISIBLE);
					mRatingBar5.setColorFilter(mHashColors.get(value), PorterDuff.Mode.SRC_ATOP);
					break;
				case 0:
					mRatingBar1.setVisibility(View.GONE);
					mRatingBar2.setVisibility(View.GONE);
					mRatingBar3.setVisibility(View.GONE);
					mRatingBar4.setVisibility(View.GONE);
					mRatingBar5.setVisibility(View.GONE);
					break;
			}
		}
	}
}
