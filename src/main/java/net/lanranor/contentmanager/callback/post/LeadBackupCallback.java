/*
 * Reports how a lead backup upload ended as a local broadcast, so any receiver registered for the
 * action can react; the returned ids are not read.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Tells whether the server got the leads' backup file. */
public class LeadBackupCallback implements Callback<List<Long>> {
    public static final String LEAD_BACKUP_BROADCAST = "lead_backup_broadcast";

    /**
     * Sends the action with a boolean success extra: true from success, false from failure.
     */
    private void send(boolean success) {
        Intent intent = new Intent(LEAD_BACKUP_BROADCAST);
        intent.putExtra("success", success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    @Override
    public void success(List<Long> ids, Response response) {
        send(true);
    }

    @Override
    public void failure(RetrofitError error) {
        send(false);
    }
}
