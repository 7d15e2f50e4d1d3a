/*
 * Stands in for a screen that needs the network. Its arguments hold either a navigation mode and
 * link, or a web address or body with a title. Once a connection exists, its retry button pops
 * this screen off the back stack and opens that target. Whether a "mode" argument is present
 * decides which kind of target it holds.
 */
package net.lanranor.appgrade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lanranor.R;
import net.lanranor.appgrade.webview.WebViewFragment;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;

/** Shown offline in place of a screen; its retry opens that screen again once connected. */
public class TryConnectionFragment extends ContentFragment {

    public static TryConnectionFragment newInstance(String title, String mode, String link) {
        TryConnectionFragment fragment = new TryConnectionFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("mode", mode);
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no "mode", so retry opens a web view with urlOrBody and the title.
     */
    public static TryConnectionFragment newInstance(String title, String urlOrBody) {
        TryConnectionFragment fragment = new TryConnectionFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", urlOrBody);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_try_connection, container, false);
        ((TextView) view.findViewById(R.id.empty_title)).setText(ResourceManager.getString(R.string.no_connection_alt));
        ((TextView) view.findViewById(R.id.empty_description)).setText(ResourceManager.getString(R.string.subevent_no_connection_error));
        view.findViewById(R.id.try_again).setOnClickListener(v -> retry());
        return view;
    }

    private void retry() {
        // Offline, the tap does nothing and this screen stays.
        if (!Reachability.isConnected()) return;
        Bundle args = getArguments();
        // Popped first so that the opened target replaces this screen rather than stacking above
        // it.
        getBaseActivity().getSupportFragmentManager().popBackStack();
        if (args.containsKey("mode")) {
            NavigationManager.INSTANCE.open(getBaseActivity(), args.getString("mode"), args.getString("link"));
        } else {
            getBaseActivity().switchContent(WebViewFragment.newInstance(args.getString("url"), args.getString("title")));
        }
    }
}
