/*
 * Fetches one page of notifications for the configured event, stores it through the insertion
 * manager under the event slug, and broadcasts a notification update when finished. getPage passes
 * this object to the request, so the response returns to this same callback.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawNotification;
import net.lanranor.database.model.ralf.RequestJson;

public class NotificationCallback extends GenericCallback<RawNotification> {

	public static final String BROADCAST_UPDATE_NOTIFICATION = "update_notification";

	public NotificationCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseNotification(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);

	}

	@Override
	protected void saveData(RequestJson<RawNotification> content) {
		InsertionContentManager.INSTANCE.manageNotification(content, mParams.eventSlug);
	}
	
	@Override
	void sendMessage() {
		// The base finished status goes out first, then the notification-specific broadcast, so
		// receivers get them in that order.
		super.sendFinishedStatus();
		Intent intent = new Intent(BROADCAST_UPDATE_NOTIFICATION);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
	}


}
