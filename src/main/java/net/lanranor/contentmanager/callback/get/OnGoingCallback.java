/*
 * Requests one page of ongoing items using the shared request parameters and hands each received
 * page to the insertion manager, keyed by the event slug; the response comes back here because the
 * callback passes itself to the request.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawOnGoing;
import net.lanranor.database.model.ralf.RequestJson;

public class OnGoingCallback extends GenericCallback<RawOnGoing> {

	public OnGoingCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responseOnGoing(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawOnGoing> content) {
		InsertionContentManager.INSTANCE.manageOnGoings(content, mParams.eventSlug);
	}

}
