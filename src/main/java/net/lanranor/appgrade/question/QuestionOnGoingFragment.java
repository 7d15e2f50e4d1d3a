/*
 * Lists the questions stored for one session and lets a logged-in user post a question or delete
 * one of their own. onCreate reads the session id from the "objectId" argument and captures the
 * current event slug, and load uses both. Posting and deleting go to the server; the send and
 * delete code never touches the rows directly. The list reloads on the broadcasts named in
 * reloadActions, and a successful post asks ContentManager to update "question" entities.
 */
package net.lanranor.appgrade.question;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.ContentManager;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.delete.DeleteQuestionCallback;
import net.lanranor.contentmanager.callback.get.QuestionCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawQuestion;
import net.lanranor.framework.app.SimpleListFragment;
import net.lanranor.model.User;
import net.lanranor.util.DialogUtils;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** A session's questions; the user asks one, and may delete their own (long press). */
public class QuestionOnGoingFragment extends SimpleListFragment {
    /**
     * Id of the session whose questions are shown, from the "objectId" argument.
     */
    private long mOnGoingId;
    /**
     * Captured once in onCreate, so a later change of the current event does not affect this
     * screen.
     */
    private String mEventSlug;

    public static QuestionOnGoingFragment newInstance(long onGoingId) {
        QuestionOnGoingFragment fragment = new QuestionOnGoingFragment();
        Bundle args = new Bundle();
        args.putLong("objectId", onGoingId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOnGoingId = getArguments().getLong("objectId");
        mEventSlug = AppgradeApplication.getCurrentEventSlug();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_question_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The EditText is looked up once and captured by the click listener, so send reads
        // whatever text is there at tap time.
        final EditText question = view.findViewById(R.id.question_text);
        view.findViewById(R.id.question_send).setOnClickListener(v -> send(question));
        return view;
    }

    @Override
    protected List<Row> load() {
        List<Row> rows = new ArrayList<>();
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveQuestionsOfOnGoing(mOnGoingId, mEventSlug)) {
            while (cursor.moveToNext()) {
                // The row tag is the asker's person id (from_person), which onRowLongClick checks
                // for ownership; the subtitle is the asker's name.
                rows.add(new Row(cursor.getString(cursor.getColumnIndexOrThrow("info")), cursor.getString(cursor.getColumnIndexOrThrow("person_name")),
                        cursor.getLong(cursor.getColumnIndexOrThrow("_id")), cursor.getLong(cursor.getColumnIndexOrThrow("from_person"))));
            }
        }
        return rows;
    }

    @Override
    protected String[] reloadActions() {
        // Broadcast actions that reload the list: the generic "update", the question callback's
        // update and an interaction delete.
        return new String[]{"update", QuestionCallback.BROADCAST_UPDATE_QUESTION, InteractionFragment.INTERACTION_DELETE};
    }

    private void send(EditText text) {
        // A user who is not logged in gets the login dialog, and nothing is sent.
        if (!User.isLoggedIn()) {
            DialogUtils.showLoginDialog(getBaseActivity());
            return;
        }
        // Blank or whitespace-only text is ignored; otherwise the trimmed text is sent, so "  Why?
        // " is posted as "Why?".
        if (TextUtils.isEmpty(text.getText().toString().trim())) return;
        RawQuestion question = new RawQuestion();
        question.info = text.getText().toString().trim();
        question.ongoing_id = mOnGoingId;
        question.from_person = User.getParticipantId();
        RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
        params.request.postQuestion(question, params.source, new Callback<List<Long>>() {
            @Override
            public void success(List<Long> ids, Response response) {
                // The new question reaches the list by refreshing question entities, not by
                // inserting the returned ids; failure is not handled.
                new ContentManager(mEventSlug).updateEntity("question");
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
        // The field is cleared as soon as the request is queued, before the server answers.
        text.setText("");
    }

    @Override
    protected void onRowLongClick(final Row row) {
        // Only the owner, checked against the person id in the row tag, gets the delete dialog;
        // other long presses are ignored.
        if (!User.isUserOwner((Long) row.tag)) return;
        new AlertDialog.Builder(getActivity())
                .setMessage(ResourceManager.getString(R.string.question_delete))
                .setPositiveButton(ResourceManager.getString(R.string.delete), (dialog, which) -> {
                    RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
                    // A one-element id list is both sent and handed to DeleteQuestionCallback.
                    List<Long> ids = Collections.singletonList(row.id);
                    params.request.deleteQuestion(ids, params.source, new DeleteQuestionCallback(params, ids));
                })
                .setNegativeButton(ResourceManager.getString(R.string.cancel), null)
                .show();
    }
}
