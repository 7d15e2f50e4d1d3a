/*
 * The lead form, for a new lead from a scanned vCard or for an existing lead. onCreate settles
 * which lead fills the form, onCreateView copies its seven fields into the text boxes, and save
 * writes them to the lead table with sync 0: an update when the lead has an id, an insert carrying
 * the scan and team data otherwise. Saving then pops the form, and on an edit also the detail
 * beneath it, and opens the detail of the saved id.
 */
package net.lanranor.appgrade.lead;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Lead;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.StringNormalizer;

/**
 * A lead to fill in or edit (from a Lead, or from a scanned vCard); saving stores it unsynced and
 * opens its detail.
 */
public class LeadFormFragment extends ContentFragment {
    private static final String LEAD_ID = "lead_id";
    private static final String VCARD = "vcard";
    private static final String[] FIELDS = {"name", "company_name", "job_title", "email", "phone", "city", "info"};
    /**
     * Parallel to FIELDS: IDS[i] is the box for column FIELDS[i], and the values array in
     * onCreateView follows the same order.
     */
    private static final int[] IDS = {R.id.lead_form_name, R.id.lead_form_company, R.id.lead_form_job_title, R.id.lead_form_email,
            R.id.lead_form_phone, R.id.lead_form_city, R.id.lead_form_info};

    private Lead mLead = new Lead();
    private final EditText[] mFields = new EditText[FIELDS.length];

    public static LeadFormFragment newInstance(Lead lead) {
        LeadFormFragment fragment = new LeadFormFragment();
        // Set directly for the first creation; onCreate reloads from the stored id when that id is
        // above 0.
        fragment.mLead = lead;
        Bundle args = new Bundle();
        args.putLong(LEAD_ID, lead.getId());
        fragment.setArguments(args);
        return fragment;
    }

    public static LeadFormFragment newInstance(String vCard) {
        LeadFormFragment fragment = new LeadFormFragment();
        Bundle args = new Bundle();
        args.putString(VCARD, vCard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) return;
        // A vCard wins over an id; a lead id of 0 or less keeps the lead already set.
        if (args.containsKey(VCARD)) mLead = Lead.vCardToLead(args.getString(VCARD));
        else if (args.getLong(LEAD_ID) > 0) mLead = Lead.retrieveData(args.getLong(LEAD_ID), AppgradeApplication.getCurrentEventSlug());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_form, container, false);
        String[] values = {mLead.getName(), mLead.getCompanyName(), mLead.getJobTitle(), mLead.getEmail(), mLead.getPhone(), mLead.getCity(), mLead.getInfo()};
        for (int i = 0; i < FIELDS.length; i++) {
            mFields[i] = view.findViewById(IDS[i]);
            mFields[i].setText(values[i]);
        }
        view.findViewById(R.id.lead_form_save).setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        KeyboardResources.hideKeyboard(getActivity());
        // The name, at index 0, is the only required field; an empty one shows an error and
        // nothing is saved.
        if (TextUtils.isEmpty(mFields[0].getText())) {
            mFields[0].setError(getString(R.string.login_error_form_empty));
            return;
        }
        ContentValues values = new ContentValues();
        for (int i = 0; i < FIELDS.length; i++) values.put(FIELDS[i], mFields[i].getText().toString());
        // search_ascii holds the normalised name, matching the name saved in this same row.
        values.put("search_ascii", StringNormalizer.normalize(mFields[0].getText().toString()));
        // sync 0 marks the row as not yet sent to the server, for edits and new leads alike.
        values.put("sync", 0);
        long id = mLead.getId();
        if (id > 0) {
            AppgradeDatabase.mSqliteDatabase.update("lead", values, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            values.put("credential_id", mLead.getCredentialId());
            values.put("scanned_info", mLead.getScannedInfo());
            values.put("from_person", User.getParticipantId());
            values.put("team", User.getTeamId());
            // pub_date is in seconds, not milliseconds.
            values.put("pub_date", System.currentTimeMillis() / 1000);
            values.put("event_slug", AppgradeApplication.getCurrentEventSlug());
            // insert returns the new row's id, which the detail screen then loads.
            id = AppgradeDatabase.mSqliteDatabase.insert("lead", null, values);
        }
        // This first pop removes the form itself.
        getBaseActivity().getSupportFragmentManager().popBackStack();
        // An edit comes from the lead's detail, which the new one replaces.
        if (mLead.getId() > 0) getBaseActivity().getSupportFragmentManager().popBackStack();
        getBaseActivity().switchContent(LeadDetailFragment.newInstance(id, false));
    }
}
