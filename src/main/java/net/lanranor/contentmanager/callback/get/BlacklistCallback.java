package net.lanranor.contentmanager.callback.get;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBlacklist;
import net.lanranor.database.model.ralf.RequestJson;

/** The user's blocks as the server keeps them: the last step of the blacklist sync. */
public class BlacklistCallback extends GenericCallback<RawBlacklist> {

    public BlacklistCallback(RequestParams params) {
        super(params);
    }

    /**
     * Left empty: this callback asks for no further page.
     */
    @Override
    protected void getPage() {
    }

    @Override
    protected void saveData(RequestJson<RawBlacklist> requestJson) {
        // Stores the answer under the slug the request was made for.
        InsertionContentManager.INSTANCE.manageBlacklist(requestJson, mParams.eventSlug);
    }
}
