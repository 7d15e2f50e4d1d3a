/*
 * Hosts the lead list as a child fragment and drives it from the action bar. The search box passes
 * normalized text to the list. The menu opens the scan prompt, the lead form, the report or the
 * team-member form, or runs the backup. The child is created once in onViewCreated and reused
 * after recreation. onResume refreshes the list and starts listening for the backup result, and
 * onPause stops listening. The backup pages through every lead, saves each one's full record and
 * then sends the file.
 */
package net.lanranor.appgrade.lead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.callback.post.LeadBackupCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Lead;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.ResourceManager;
import net.lanranor.util.StringNormalizer;
import net.lanranor.views.Toast;

/**
 * The user's leads (LeadListFragment), with search and the lead actions: scan, new lead, report,
 * add a team member (unless team_add_member_disable) and back up.
 */
public class LeadFragment extends ContentFragment {
    private LeadListFragment mList;

    /**
     * The type travels in the arguments. onViewCreated reads it back through getArguments(), so
     * the fragment has to be created through this factory.
     */
    public static LeadFragment newInstance(String type) {
        LeadFragment fragment = new LeadFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's menu, with its search box and lead actions, is not
        // added to the action bar.
        setHasOptionsMenu(true);
        getBaseActivity().configureActionBar(ResourceManager.getTitle("lead"));
        return inflater.inflate(R.layout.fragment_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a configuration change the FragmentManager restores the child itself. Looking it
        // up first keeps a second list from being placed over the restored one.
        mList = (LeadListFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (mList == null) {
            mList = LeadListFragment.newInstance(getArguments().getString("type"), 0);
            // commitNow runs the transaction at once instead of queuing it, so the child is in the
            // manager when this method returns.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, mList).commitNow();
        }
    }

    /** Says whether the server got the backup. */
    private final BroadcastReceiver mBackupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the success extra counts as a failure and shows the failed
            // message.
            Toast.makeText(context, ResourceManager.getString(intent.getBooleanExtra("success", false)
                    ? R.string.lead_backup_sent : R.string.lead_backup_failed), Toast.LENGTH_LONG).show();
        }
    };

    /** Back from a lead's form or detail, the list shows what changed. */
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the toast appears only while this screen
        // is in front; a result broadcast while it is paused is not received here.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mBackupReceiver, new IntentFilter(LeadBackupCallback.LEAD_BACKUP_BROADCAST));
        // The view check skips the refresh while the list has no view yet.
        if (mList != null && mList.getView() != null) mList.update();
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mBackupReceiver);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_lead, menu);
        // The item is removed after inflating, so when the flag is set the entry is not shown at
        // all, rather than greyed out.
        if (ResourceManager.getFlag("team_add_member_disable")) menu.removeItem(R.id.menu_lead_member);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the same filtering as typing, so pressing the search key changes
                // nothing more.
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Each keystroke normalizes the whole text and refreshes the list, so clearing the
                // box resets the search.
                mList.setSearch(StringNormalizer.normalize(text));
                mList.update();
                // Returning true tells the SearchView that the listener handled the text.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_lead_scan) {
            showScanner();
        } else if (id == R.id.menu_lead_new) {
            getBaseActivity().switchContent(new LeadFormFragment());
        } else if (id == R.id.menu_lead_report) {
            // The counts come from retrieveCountLeadsByType, called with empty string filters and
            // 0 at the moment the item is picked, and are handed to the report.
            getBaseActivity().switchContent(LeadReportFragment.newInstance(AppgradeDatabase.getInstance().retrieveCountLeadsByType("", "", "", 0)));
        } else if (id == R.id.menu_lead_member) {
            getBaseActivity().switchContent(new LeadAddTeamMemberFragment());
        } else if (id == R.id.menu_lead_backup) {
            backup();
        } else {
            // Other items go to the parent; the handled ones return true so that no other handler
            // takes them.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Stand-in for the camera scanner (a device): the scanned text is typed in. */
    private void showScanner() {
        final EditText text = new EditText(getActivity());
        // On OK the typed text goes unchanged to openLead. Cancel only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(ResourceManager.getString(R.string.lead_scan))
                .setView(text)
                .setPositiveButton(ResourceManager.getString(R.string.ok),
                        (dialog, which) -> NavigationManager.INSTANCE.openLead(getBaseActivity(), text.getText().toString()))
                .setNegativeButton(ResourceManager.getString(R.string.cancel), null)
                .show();
    }

    /** Writes every lead to the backup file, then sends the file. */
    public void backup() {
        LeadBackup backup = new LeadBackup();
        // Pages are read from 0 until one comes back empty. With leads on pages 0 and 1, page 2
        // ends the loop after three queries. Sorting by name gives the pages the same order on
        // every query.
        for (long page = 0; ; page++) {
            ArrayList<Lead> leads = Lead.retrieveAllData(page, "", "", "", LeadFilterActivity.SortType.NAME.toSQL(), 0);
            if (leads.isEmpty()) break;
            // The listed lead is only used for its id. The full lead is reloaded for the current
            // event before it is saved.
            for (Lead lead : leads) backup.save(Lead.retrieveData(lead.getId(), AppgradeApplication.getCurrentEventSlug()));
        }
        // send is called once, after all pages. With no leads at all it is still called, with
        // nothing saved.
        backup.send();
    }
}
