/*
 * Downloads a user's mails page by page and stores them through the insertion manager under the
 * event slug. Its completion hook sends a mail-specific broadcast in place of the shared one.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RequestJson;

public class MailCallback extends GenericCallback<RawMail> {
    public static final String MAIL_BROADCAST = "mail_broadcast";

    public MailCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Like leads, mails are fetched by user id rather than by type and language.
        mParams.request.responseMail(mParams.userId, mParams.lastUpdate, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawMail> requestJson) {
        InsertionContentManager.INSTANCE.manageMails(requestJson, mParams.eventSlug);
    }

    @Override
    protected void sendFinishedStatus() {
        Intent broadcastIntent = new Intent(MAIL_BROADCAST);
        broadcastIntent.putExtra("success", true);
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(broadcastIntent);
    }
}
