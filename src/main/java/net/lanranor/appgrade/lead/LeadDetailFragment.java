/*
 * Shows one lead of a given event. onCreate loads it by id and event slug and gives it to the
 * image picker base as its entity; onCreateView lists its non-empty fields, builds five tappable
 * stars and loads its photo. A star tap saves the rating as a bookmark action and redraws the
 * stars from the lead's bookmarks. The menu opens the form, the image chooser or the delete step,
 * and a chosen image is shown at once and uploaded only when request parameters exist for the
 * user.
 */
package net.lanranor.appgrade.lead;

import android.graphics.Bitmap;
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.BookmarkManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteLeadCallback;
import net.lanranor.contentmanager.callback.post.UploadLeadImageCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Lead;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import retrofit.mime.TypedFile;

/** A lead: its fields, owner, rating (tap a star to rate) and photo; edit, photo and delete. */
public class LeadDetailFragment extends ImagePickerFragment {
    private Lead mLead;
    private View mView;

    public static LeadDetailFragment newInstance(long id, boolean fromScan) {
        // Without a slug the lead is looked up in the event that is current now.
        return newInstance(id, fromScan, AppgradeApplication.getCurrentEventSlug());
    }

    public static LeadDetailFragment newInstance(long id, boolean fromScan, String eventSlug) {
        LeadDetailFragment fragment = new LeadDetailFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", id);
        args.putBoolean("fromScan", fromScan);
        args.putString("eventSlug", eventSlug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLead = Lead.retrieveData(getArguments().getLong("objectId"), getArguments().getString("eventSlug"));
        // mEntity belongs to the image picker base, so the chosen photo is tied to this lead.
        mEntity = mLead;
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_lead_detail, container, false);
        ((TextView) mView.findViewById(R.id.lead_detail_name)).setText(mLead.getName());
        // The owner's name is the last line and is null when the lead has no owner, so it is then
        // skipped with the other empty values.
        String[] lines = {mLead.getCompanyName(), mLead.getJobTitle(), mLead.getEmail(), mLead.getPhone(), mLead.getCity(), mLead.getInfo(),
                mLead.getOwner() != null ? mLead.getOwner().getName() : null};
        LinearLayout fields = mView.findViewById(R.id.lead_detail_fields);
        for (String line : lines) {
            // Null and empty values add no row, so a lead with only a company shows just that one
            // line under its name.
            if (TextUtils.isEmpty(line)) continue;
            TextView text = new TextView(getActivity());
            text.setText(line);
            fields.addView(text);
        }
        LinearLayout stars = mView.findViewById(R.id.lead_detail_rating);
        for (int value = 1; value <= 5; value++) {
            final int rating = value;
            ImageView star = new ImageView(getActivity());
            star.setContentDescription(ResourceManager.getString("lead_rating_" + value));
            star.setOnClickListener(v -> rate(rating));
            // Width 0 with weight 1 gives each of the five stars an equal share of the row, 96
            // pixels high.
            stars.addView(star, new LinearLayout.LayoutParams(0, 96, 1));
        }
        showRating();
        if (!TextUtils.isEmpty(mLead.getPhoto())) ImageLoader.getInstance().displayImage(mLead.getPhoto(), (ImageView) mView.findViewById(R.id.lead_detail_photo));
        return mView;
    }

    private int rating() {
        Bookmark rating = mLead.getBookmarks().get("rating");
        // Only an active rating bookmark counts; an absent or inactive one gives 0, and every star
        // shows empty.
        return rating != null && rating.getActive() == 1 ? (int) rating.getValue() : 0;
    }

    private void showRating() {
        LinearLayout stars = mView.findViewById(R.id.lead_detail_rating);
        // Star i is filled when i is below the rating, so a rating of 3 fills the first three of
        // five.
        for (int i = 0; i < stars.getChildCount(); i++) {
            ((ImageView) stars.getChildAt(i)).setImageResource(i < rating() ? R.drawable.lead_rating_5 : R.drawable.lead_rating_0);
        }
    }

    private void rate(int value) {
        // The bookmark is saved with active 1 and the star number as text, the form rating() reads
        // back.
        BookmarkManager.saveActionAsync(mLead, "rating", 1, String.valueOf(value));
        showRating();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_lead_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_lead_edit) {
            // The form gets the Lead object itself and its id.
            getBaseActivity().switchContent(LeadFormFragment.newInstance(mLead));
        } else if (id == R.id.menu_lead_photo) {
            showChooser();
        } else if (id == R.id.menu_lead_delete) {
            delete();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** A lead the server has goes through it; one it never had goes at once. Then, once gone, back to the list. */
    private void delete() {
        // Parameters for the signed-in user; null when there is none, and then the callback gets a
        // non-user set instead.
        RequestParams params = RequestsManager.getRequestParamsForUser("", mLead.getEventSlug());
        DeleteLeadCallback callback = new DeleteLeadCallback(params != null ? params : RequestsManager.getRequestParams("", mLead.getEventSlug(), false),
                Collections.singletonList(mLead), new SyncManagerCallback() {
                    @Override
                    public void finishPost() {
                    }

                    @Override
                    public void finishDelete() {
                        // The step also ends when the server refused: then the lead stays, and so does its detail.
                        if (isAdded() && !AppgradeDatabase.getInstance().hasEntityById("lead", mLead.getId(), mLead.getEventSlug())) {
                            getBaseActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
        // Only a lead with a server id and a user to send as goes to the server; any other is
        // handed straight to the callback.
        if (params != null && mLead.getRalfId() > 0) {
            params.request.deleteLeads(params.userId, Collections.singletonList(mLead.getRalfId()), params.source, callback);
        } else {
            // An empty success runs the callback's delete step as if the server had answered, so a
            // local-only lead takes the same path back to the list.
            callback.success(Collections.emptyList(), null);
        }
    }

    @Override
    protected void configImageChosen(Bitmap image) {
        ((ImageView) mView.findViewById(R.id.lead_detail_photo)).setImageBitmap(image);
        RequestParams params = RequestsManager.getRequestParamsForUser("", mLead.getEventSlug());
        if (params == null) return;
        try {
            // The temporary file goes in the app's cache directory under a generated name.
            File file = File.createTempFile("lead", ".jpg", getActivity().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // JPEG at quality 90; try-with-resources closes the stream before the upload reads
                // the file.
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The callback gets both the local id and the server id of the lead, so it can attach
            // the uploaded image to it.
            params.request.uploadImage(new TypedFile("image/jpeg", file), params.source, new UploadLeadImageCallback(params, mLead.getId(), mLead.getRalfId()));
        } catch (IOException ignored) {
            // The photo is only shown.
        }
    }
}
