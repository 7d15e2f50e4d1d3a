/*
 * Shows the user's name, e-mail and photo from the stored profile of the event chosen by
 * getEventSlugWithUnifiedLogin. Its buttons open the profile editor, the interest editor or the
 * image chooser. A chosen image is written to a temporary JPEG and uploaded behind a progress
 * dialog. The receiver for PROFILE_IMAGE_BROADCAST then closes the dialog and redraws the profile
 * from the database. The receiver stays registered until onDestroy.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.user.UserEditCategoriesFragment;
import net.lanranor.appgrade.user.UserEditProfileFragment;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.PersonImageCallback;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.ImagePickerFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.mime.TypedFile;

/** The logged-in user's profile: name, e-mail and photo, with edits of profile, interests and photo. */
public class ProfileFragment extends ImagePickerFragment {
    /**
     * Set in onCreateView and used by every later step, including the upload.
     */
    private String mEventSlug;
    private View mView;

    private final BroadcastReceiver mPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // keepUntilResumed receives a callback that reruns this handler. When it returns true,
            // nothing is done now.
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            getBaseActivity().dismissProgressDialog();
            show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mEventSlug = AppgradeApplication.getEventSlugWithUnifiedLogin();
        mView = inflater.inflate(R.layout.fragment_profile, container, false);
        mView.findViewById(R.id.profile_edit).setOnClickListener(v -> getBaseActivity().switchContent(UserEditProfileFragment.Companion.newInstance(mEventSlug)));
        mView.findViewById(R.id.profile_interests).setOnClickListener(v -> getBaseActivity().switchContent(UserEditCategoriesFragment.Companion.newInstance(mEventSlug)));
        mView.findViewById(R.id.profile_photo_button).setOnClickListener(v -> showChooser());
        show();
        return mView;
    }

    private void show() {
        // The profile is read from the database on every call, so the redraw after an upload shows
        // the current values. Without a stored e-mail, the event's login is shown instead.
        Person me = Person.retrieveMyData(mEventSlug);
        ((TextView) mView.findViewById(R.id.profile_name)).setText(me.getName());
        ((TextView) mView.findViewById(R.id.profile_email)).setText(TextUtils.isEmpty(me.getMail()) ? User.getLogin(mEventSlug) : me.getMail());
        // Without a photo URL, the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(me.getPhoto())) ImageLoader.getInstance().displayImage(me.getPhoto(), (ImageView) mView.findViewById(R.id.profile_photo));
    }

    /** Uploads the chosen photo as the user's; PersonImageCallback stores it. */
    @Override
    protected void configImageChosen(Bitmap image) {
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        // When there are no request parameters for the user, there is no upload and no dialog.
        if (params == null) return;
        try {
            // A new temporary file in the app cache is created for each upload. It is written as
            // JPEG at quality 90 out of 100.
            File file = File.createTempFile("profile", ".jpg", getActivity().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The receiver is registered only after the file is written, so an IOException leaves
            // no receiver and no dialog behind.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mPhotoReceiver, new IntentFilter(PersonImageCallback.PROFILE_IMAGE_BROADCAST));
            getBaseActivity().showProgressDialog(getString(R.string.login_loading));
            // The photo is uploaded for the participant id of the same event whose profile is
            // shown.
            params.request.uploadPersonImage(User.getParticipantId(mEventSlug), new TypedFile("image/jpeg", file), params.source, new PersonImageCallback(params));
        } catch (IOException ignored) {
            // The photo stays as it was.
        }
    }

    @Override
    public void onDestroy() {
        // This also runs when no photo was uploaded; LocalBroadcastManager then has nothing to
        // remove.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mPhotoReceiver);
        super.onDestroy();
    }
}
