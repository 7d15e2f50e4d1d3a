/*
 * Saves the thumbnail URL of a newly uploaded profile image into the signed-in person's row of the
 * local person table, then uses a local broadcast to tell listeners whether the upload went
 * through. On success the row is picked by apid under unified login when that id is non-empty,
 * otherwise by participant id and event slug. Failure skips the database and only broadcasts
 * false.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.ContentValues;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonresponse.UploadImage;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Person;
import net.lanranor.model.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PersonImageCallback implements Callback<UploadImage> {

    /**
     * Action of the one broadcast each callback sends, after any database write, so receivers can
     * already read the new photo.
     */
    public static final String PROFILE_IMAGE_BROADCAST = "profile_image_broadcast";
    public static final String BROADCAST_SUCCESS = "success";

    private RequestParams mParams;

    public PersonImageCallback(RequestParams params) {
        mParams = params;
    }

    @Override
    public void success(UploadImage uploadImage, Response response) {
        ContentValues values = new ContentValues();
        // Only the photo column changes, and it receives the thumbnail rather than a full-size
        // image.
        values.put("photo", uploadImage.thumbnail);

        //Update image in PERSON table
        String eventSlug = AppgradeApplication.getAppEventSlug();

        // Read with the app's own event slug, while the fallback branch below uses the slug from
        // the request parameters.
        Person user = Person.retrieveMyData(eventSlug);
        if (AppgradeApplication.isUnifiedLogin() && !user.getApid().isEmpty()) {
            AppgradeDatabase.mSqliteDatabase.update("person", values,
                        "apid = ?", new String[]{String.valueOf(user.getApid())});
        } else {
            AppgradeDatabase.mSqliteDatabase.update("person", values,
                        "_id = ? AND event_slug = ?",
                        new String[]{String.valueOf(User.getParticipantId(mParams.eventSlug)),
                                mParams.eventSlug});
        }
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean result) {
        Intent intent = new Intent(PROFILE_IMAGE_BROADCAST);
        intent.putExtra(BROADCAST_SUCCESS, result);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
