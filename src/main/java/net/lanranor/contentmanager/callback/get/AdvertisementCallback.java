/*
 * Fetches advertisements page by page through the shared paging base class and stores each page
 * through the insertion manager under the request's event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

public class AdvertisementCallback extends GenericCallback<RawAdvertisement> {

    public AdvertisementCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // Passing this callback means each reply comes back into GenericCallback.success, using
        // the page and rows-per-page values currently held in mParams.
        mParams.request.responseAdvertisement(mParams.type, mParams.lastUpdate,
                mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawAdvertisement> responseRequestJson) {
        InsertionContentManager.INSTANCE.manageAdvertisements(responseRequestJson, mParams.eventSlug);
    }
}
