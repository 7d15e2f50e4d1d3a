/*
 * Handles the server's reply to an appointment delete. On success it deactivates the stored mail
 * with the id given to the constructor by passing it through the insertion manager. On either
 * outcome it sends a local broadcast with a boolean status. The list of ids the server returns is
 * not read.
 */
package net.lanranor.contentmanager.callback.delete;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteAppointmentCallback implements Callback<List<Long>> {

    public static final String DELETE_APPOINTMENT_BROADCAST = "delete_appointment_broadcast";
    public static final String DELETE_APPOINTMENT_STATUS = "delete_appointment_status";

    private RequestParams mParams;
    private long mId;

    public DeleteAppointmentCallback(RequestParams params, long id) {
        mParams = params;
        mId = id;
    }

    @Override
    public void success(List<Long> ids, Response response) {
        // An otherwise empty mail, with only the id and active = 0 set, goes through the same mail
        // path used for downloaded content, scoped to the event slug.
        RawEntity emptyMail = new RawMail();
        emptyMail.setId(mId);
        emptyMail.setActive(0);

        RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(emptyMail);
        InsertionContentManager.INSTANCE.manageMails(requestJson, mParams.eventSlug);
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendFinishedStatus(false);
    }

    /**
     * Receivers filter on DELETE_APPOINTMENT_BROADCAST and read the outcome from the
     * DELETE_APPOINTMENT_STATUS extra. LocalBroadcastManager delivers it only within this app.
     */
    private void sendFinishedStatus(boolean status) {
        Intent messageIntent = new Intent(DELETE_APPOINTMENT_BROADCAST);
        messageIntent.putExtra(DELETE_APPOINTMENT_STATUS, status);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(messageIntent);
    }


}
