/*
 * Reports the result of a password recovery request through a local broadcast with a single
 * boolean extra: true when the server answered successfully, false on any Retrofit failure.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendPasswordRecoveryCallback implements Callback<String> {

    public static final String RECOVERY_PASSWORD_BROADCAST = "recovery_password_broadcast";
    public static final String RECOVERY_PASSWORD_SUCCESS = "recovery_password_success";

    @Override
    public void success(String body, Response response) {
        // The response body is ignored; only the fact that the call succeeded is reported.
        sendFinishedStatus(true);
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false);
    }

    private void sendFinishedStatus(boolean success) {
        Intent intent = new Intent(RECOVERY_PASSWORD_BROADCAST);
        intent.putExtra(RECOVERY_PASSWORD_SUCCESS, success);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }
}
