/*
 * Requests one page of places with the shared parameters and stores each page through the
 * insertion manager for the event slug; the response returns to this callback.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

public class PlaceCallback extends GenericCallback<RawPlace> {

	public PlaceCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responsePlace(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawPlace> content) {
		InsertionContentManager.INSTANCE.managePlaces(content, mParams.eventSlug);
	}

}
