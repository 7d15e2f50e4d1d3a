/*
 * Requests one page of persons and passes each page to the insertion manager under the event slug;
 * the request calls back into this object with the result.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;

public class PersonCallback extends GenericCallback<RawPerson> {

	public PersonCallback(RequestParams requestParams) {
		super(requestParams);
	}

	@Override
	protected void getPage() {
		mParams.request.responsePerson(mParams.type, mParams.lastUpdate, mParams.language, mParams.source, mParams.page, mParams.rpp, this);
	}

	@Override
	protected void saveData(RequestJson<RawPerson> content) {
		InsertionContentManager.INSTANCE.managePersons(content, mParams.eventSlug);
	}

}
