/*
 * Fetches categories page by page through the shared paging base class and stores each page
 * through the insertion manager under the event slug.
 */
package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryCallback extends GenericCallback<RawCategory> {

    public CategoryCallback(RequestParams params) {
        super(params);
    }

    @Override
    protected void getPage() {
        // The reply returns to this callback, so paging continues with the page number that
        // GenericCallback has advanced in mParams.
        mParams.request.responseCategory(mParams.type, mParams.lastUpdate,
                mParams.language, mParams.source, mParams.page, mParams.rpp, this);
    }

    @Override
    protected void saveData(RequestJson<RawCategory> responseRequestJson) {
        InsertionContentManager.INSTANCE.manageCategory(responseRequestJson, mParams.eventSlug);
    }
}
