/*
 * Lists the question-taking sessions of the current event by name, each row keyed by the session's
 * _id. onRowClick passes that id to QuestionOnGoingFragment.newInstance, where it becomes the
 * "objectId" whose questions are shown.
 */
package net.lanranor.appgrade.question;

import android.database.Cursor;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.SimpleListFragment;

import java.util.ArrayList;
import java.util.List;

/** The sessions that take questions; a tap opens a session's questions. */
public class SessionListFragment extends SimpleListFragment {

    @Override
    protected List<Row> load() {
        List<Row> rows = new ArrayList<>();
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveQuestionSessions(AppgradeApplication.getCurrentEventSlug())) {
            while (cursor.moveToNext()) {
                // Session rows have an empty subtitle and no tag.
                rows.add(new Row(cursor.getString(cursor.getColumnIndexOrThrow("name")), "", cursor.getLong(cursor.getColumnIndexOrThrow("_id")), null));
            }
        }
        return rows;
    }

    @Override
    protected void onRowClick(Row row) {
        getBaseActivity().switchContent(QuestionOnGoingFragment.newInstance(row.id));
    }
}
