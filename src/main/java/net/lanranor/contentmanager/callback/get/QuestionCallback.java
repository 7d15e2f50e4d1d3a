/*
 * Fetches one page of questions for the configured event, stores it through the insertion manager
 * under the event slug, and broadcasts a question update whenever the finished status is sent. It
 * overrides sendFinishedStatus itself rather than sendMessage.
 */
package net.lanranor.contentmanager.callback.get;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.database.model.ralf.RequestJson;

public class QuestionCallback extends GenericCallback<RawQuestion> {
	public static final String BROADCAST_UPDATE_QUESTION = "update_question";

	public QuestionCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseQuestion(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawQuestion> content) {
		InsertionContentManager.INSTANCE.manageQuestion(content, mParams.eventSlug);
	}
	
	@Override
	void sendFinishedStatus() {
		// The base status is sent before the question-specific broadcast, so receivers see them in
		// that order.
		super.sendFinishedStatus();
		Intent appCallbackIntent = new Intent(BROADCAST_UPDATE_QUESTION);
		LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(appCallbackIntent);
	}

}
