/*
 * Shows a feedback form with name, email, subject and message fields and sends it as a
 * CreateFeedback request. The fields are filled first from the logged-in user's profile, then from
 * a draft kept in shared preferences named after the current event slug. Tapping send saves the
 * draft, validates, opens a progress dialog and starts the request. The result arrives by local
 * broadcast, which closes the dialog. On success the subject and message are cleared and
 * FeedbackSentFragment is shown; otherwise an error dialog appears.
 */
package net.lanranor.appgrade.feedback;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.Device;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FeedbackFragment extends ContentFragment {

    @Bind(R.id.userNameEditText)
    EditText mUserNameEditText;

    @Bind(R.id.userEmailEditText)
    EditText mUserEmailEditText;

    @Bind(R.id.subjectEditText)
    EditText mNameEditText;

    @Bind(net.lanranor.movimat.R.id.infoEditText)
    EditText mInfoEditText;

    @Bind(R.id.layoutSendButton)
    LinearLayout mButtonSend;

    @Bind(net.lanranor.movimat.R.id.text_send_button)
    ColoredTextView mTextViewButton;

    /**
     * Set only in sendFeedback and dismissed by the result receiver.
     */
    private ProgressDialog mDialog;
    /**
     * Action and extra key of the send-result broadcast; an absent status extra is treated as
     * failure.
     */
    public static final String SEND_FEEDBACK_BROADCAST = "send_feedback_broadcast";
    public static final String SEND_FEEDBACK_STATUS = "send_feedback_status";
    private String mScreenName = "Feedback";

    /**
     * The type stored here is read back in onCreateView for the action bar title. The fragment
     * must be built through this method, or getArguments() is null there.
     */
    public static FeedbackFragment newInstance(String type) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        String type = getArguments().getString("type");
        getBaseActivity().configureActionBar(ResourceManager.getTitle(type));
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);
        // Runs after binding, because it writes into the bound fields.
        fillData();
        mTextViewButton.setText(ResourceManager.getString(R.string.feedback_form_send_button));

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The draft is saved before any check, so text typed while offline or with an
                // invalid email is kept for the next visit.
                saveFields();
                CreateFeedback feedback = getFeedback();

                // Checks run in order: connection, then that all four fields are filled, then that
                // the email is valid. Only the first failing check shows its message.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();
                } else if (isEmpty(feedback)) {
                    showEmptyFeedbackError();
                } else if (EmailValidator.isInvalid(feedback.user_email)) {
                    showInvalidMailError();
                } else {
                    sendFeedback(feedback);
                }
            }

            private boolean isEmpty(CreateFeedback feedback) {
                // Any one blank field (name, email, subject or message) makes the form count as
                // empty.
                return (TextUtils.isEmpty(feedback.user_name) ||
                        TextUtils.isEmpty(feedback.user_email) ||
                        TextUtils.isEmpty(feedback.name) ||
                        TextUtils.isEmpty(feedback.info));
            }

            private CreateFeedback getFeedback() {
                CreateFeedback feedback = new CreateFeedback();
                // The user id comes from User.getUserId(), not from the name typed in the form.
                feedback.user = User.getUserId();
                feedback.user_name = mUserNameEditText.getText().toString();
                feedback.user_email = mUserEmailEditText.getText().toString();
                feedback.name = mNameEditText.getText().toString();
                feedback.info = mInfoEditText.getText().toString();
                return feedback;
            }

            private void sendFeedback(CreateFeedback feedback) {
                mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.feedback_form_send_loading), true);
                mDialog.show();
                // Device lines are appended only to the request's message, after saveFields has
                // run, so the stored draft holds just the user's text. Example: "App freezes" is
                // sent as "App freezes", then the feedback_device_info string, then App version,
                // Android version and Device name lines.
                feedback.info = feedback.info + ResourceManager.getString(R.string.feedback_device_info);
                feedback.info = feedback.info + "\nApp version: " + Device.getAppVersion();
                feedback.info = feedback.info + "\nAndroid version: " + Device.getAndroidVersion();
                feedback.info = feedback.info + "\nDevice name: " + Device.getDeviceName();
                RequestsManager.createFeedback(feedback);
            }

            public void showEmptyFeedbackError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_empty_required_fields), Toast.LENGTH_LONG).show();
            }

            public void showInvalidMailError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_invalid_mail), Toast.LENGTH_LONG).show();
            }

            public void showNoConnectionDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_no_connection_title));
                builder.setMessage(ResourceManager.getString(R.string.feedback_form_error_no_connection));
                builder.setCancelable(true);
                builder.setNeutralButton(ResourceManager.getString(R.string.feedback_form_error_ok),
                        (dialog, id) -> dialog.dismiss());
                builder.show();
            }
        });

        return view;
    }

    private void fillData() {
        // Profile values are written first and the draft second, so a saved draft replaces them,
        // even with empty strings.
        if (User.isLoggedIn()) {
            Person myData = Person.retrieveMyData();
            mUserNameEditText.setText(myData.getName());
            mUserEmailEditText.setText(myData.getMail());
        }
        // The preferences file is named by the current event's slug string, so each event keeps
        // its own draft. saveFields and clearFields use the same file.
        String currentSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences preferences = AppgradeApplication.getContext().getSharedPreferences(currentSlug, Context.MODE_PRIVATE);
        boolean feedbackSaved = preferences.getBoolean("feedback_saved", false);
        // Set by saveFields; clearFields leaves it true.
        if (feedbackSaved) {
            String userName = preferences.getString("feedback_user_name", "");
            // Key must match the feedback_user_mail key written in saveFields.
            String userEmail = preferences.getString("feedback_user_mail", "");
            String userNameFeedback = preferences.getString("feedback_name", "");
            String userInfo = preferences.getString("feedback_info", "");
            mUserNameEditText.setText(userName);
            mUserEmailEditText.setText(userEmail);
            mNameEditText.setText(userNameFeedback);
            mInfoEditText.setText(userInfo);
        }
    }

    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_message_not_sent_title));
        builder.setMessage(ResourceManager.getString(R.string.feedback_form_error_message_not_sent));
        builder.setCancelable(true);
        builder.setNeutralButton(ResourceManager.getString(R.string.mail_got_it), (dialog, id) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Only subject and message are cleared, in both the views and the draft. Name, email and the
     * saved flag stay, so the next form opens with them filled.
     */
    private void clearFields() {
        mNameEditText.setText("");
        mInfoEditText.setText("");

        String currentSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(currentSlug, Context.MODE_PRIVATE).edit();
        editor.putString("feedback_name", "");
        editor.putString("feedback_info", "");
        // commit writes before returning, so the cleared draft is stored before the receiver
        // switches screens.
        editor.commit();
    }

    private void saveFields() {
        String currentSlug = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences.Editor editor = AppgradeApplication.getContext().getSharedPreferences(currentSlug, Context.MODE_PRIVATE).edit();
        editor.putBoolean("feedback_saved", true);
        editor.putString("feedback_user_name", mUserNameEditText.getText().toString());
        editor.putString("feedback_user_mail", mUserEmailEditText.getText().toString());
        editor.putString("feedback_name", mNameEditText.getText().toString());
        editor.putString("feedback_info", mInfoEditText.getText().toString());
        editor.commit();
    }

    private BroadcastReceiver mSendFeedbackBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A true return defers the whole handling to a later onReceive call with the same
            // intent.
            if (keepUntilResumed(() -> onReceive(context, intent))) return;
            // mDialog is set only by sendFeedback: a fragment made anew (after a rotation) while
            // the feedback was sent has none.
            if (mDialog != null) mDialog.dismiss();
            // getBoolean gives false when the status extra is absent, which shows the not-sent
            // dialog. On success the fields are cleared before switching to FeedbackSentFragment,
            // so the sent text does not come back as a draft.
            if (intent.getExtras().getBoolean(SEND_FEEDBACK_STATUS)) {
                clearFields();
                getBaseActivity().switchContent(new FeedbackSentFragment());
            } else {
                showNotSentError();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver lives as long as the fragment, so a result that arrives while it is paused
        // is still heard, and handled once it resumes.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendFeedbackBroadcastReceiver, new IntentFilter(SEND_FEEDBACK_BROADCAST));
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base onDestroy, pairing with the registration in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendFeedbackBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }
}
