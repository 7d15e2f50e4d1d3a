/*
 * Shows one notification in detail on top of the interaction screen its superclass provides.
 * newInstance packs the id and event slug into arguments, and onCreate loads the notification from
 * them and sets the screen name and interaction flags. onCreateView then builds the content card,
 * a cell that depends on the notification's mode, comments and like counts when interaction is
 * allowed, the sender info and the hyperlinks. The menu shows delete to the sender or a super
 * user, and report opens a dialog.
 */
package net.lanranor.appgrade.notification;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.report.ReportDialog;
import net.lanranor.framework.app.analytics.Analytics;
import net.lanranor.model.Entity;
import net.lanranor.model.Notification;
import net.lanranor.model.User;
import net.lanranor.navigationmanager.NavigationManager;
import net.lanranor.util.InteractionFragment;
import net.lanranor.util.ResourceManager;

public class NotificationDetailFragment extends InteractionFragment {

    protected static final String EVENT_SLUG = "eventSlug";
    private Notification mNotification;
    /**
     * Stays empty when the arguments carry no event slug.
     */
    private String eventSlug = "";

    /**
     * Uses the application's current event slug.
     */
    public static NotificationDetailFragment newInstance(final long objectId) {

        return newInstance(objectId, AppgradeApplication.getCurrentEventSlug());
    }

    public static NotificationDetailFragment newInstance(final long objectId, String eventSlug) {

        NotificationDetailFragment notificationDetailFragment = new NotificationDetailFragment();

        final Bundle arguments = new Bundle();

        arguments.putLong("objectId", objectId);
        arguments.putString(EVENT_SLUG, eventSlug);

        notificationDetailFragment.setArguments(arguments);

        return notificationDetailFragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getLong returns 0 when the key is missing, and an id of 0 skips loading.
        long objectId = getArguments().getLong("objectId");

        if (getArguments().containsKey(EVENT_SLUG)) {
            eventSlug = getArguments().getString(EVENT_SLUG);
        }

        if (objectId != 0) {
            mNotification = Notification.retrieveData(objectId, eventSlug);
        }

        // This name is what getPageName returns.
        mScreenName = "Notification Detail - " + mNotification.getName();

        mEventLoginDisable = ResourceManager.getFlag("event_login_disable");
        mFlagEntryInteractionEnable = ResourceManager.getFlag("entry_interaction_enable");
        // The notification is handed to the superclass both through setEntity and by direct
        // assignment of its mEntity field.
        setEntity(mNotification);
        mEntity = mNotification;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // The title comes from a resource key built from the type plus "_detail"; a type "alert"
        // would look up "alert_detail".
        getBaseActivity().configureActionBar(ResourceManager.getString(mNotification.getType() + "_detail"));

        setHasOptionsMenu(true);

        // Set before the config calls because the superclass helpers they use inflate with this
        // field.
        this.mInflater = layoutInflater; // in super class InteractionFragment
        final View view = layoutInflater.inflate(R.layout.fragment_entity_interaction_detail, null);
        // Must be set before the config methods, which look up their cards inside this layout.
        mLinearLayoutInformation = view.findViewById(R.id.linearLayoutInformation);

        configNotificationContentCard();

        // Comments and counts share the same condition; when it fails, only the actions layout is
        // hidden.
        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configCommentsCard();
        }

        if (!mEventLoginDisable && mFlagEntryInteractionEnable) {
            configBookmarkCount();
        } else {
            mLinearLayoutInformation.findViewById(R.id.actionsLayout).setVisibility(View.GONE);
        }

        configPersonInfo();

        addHyperlinksCard(mNotification.getHyperlinks());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_news_detail, menu);

        // The delete item is shown only to the sender or a super user; its icon is tinted only on
        // API 26 and later, where setIconTintList exists.
        if (User.isUserOwner(mNotification.getFromPerson()) || User.hasSuperUserAccess()) {
            MenuItem menuItem = menu.findItem(R.id.menu_news_delete);
            menuItem.setVisible(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                menuItem.setIconTintList(new ColorStateList(mainTextColorStates, mainTextColors));
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only report is handled here; every other item, delete included, goes to the superclass.
        if (menuItem.getItemId() == R.id.menu_news_report) {
            new ReportDialog(getBaseActivity(), mNotification).show();

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The superclass content card is built first, then the mode cell is added to the card_content
     * layout.
     */
    private void configNotificationContentCard() {
        final LinearLayout linearLayoutInformation = mLinearLayoutInformation.findViewById(R.id.card_content);
        configContentCard();
        configModeLink(linearLayoutInformation);
    }

    private void configModeLink(final LinearLayout linearLayoutInformation) {

        // A null or empty mode adds no cell, and a mode matching no case falls out of the switch
        // with no cell either.
        if (!TextUtils.isEmpty(mNotification.getMode())) {
            switch (mNotification.getMode()) {
                case "url":
                    // A url mode adds a website view only when the link is non-empty.
                    if (!TextUtils.isEmpty(mNotification.getLink())) {
                        addWebsiteView(linearLayoutInformation);
                    }
                    break;
                case "company":
                case "ongoing":
                case "person":
                case "place":
                case "product":
                case "subevent":
                case "floorplan":
                case "webview":

                    // A numeric link is looked up as an entity named by the mode, so mode "person"
                    // with link "42" shows entity 42 of the notification's event. Any other link
                    // is used as a list key, titled through ResourceManager, with the floorplan
                    // description for floorplans and the list description otherwise.
                    if (isId(mNotification.getLink())) {

                        final Entity entity = Entity.getDataByEntityNameAndEntityId(
                                mNotification.getMode(),
                                Long.valueOf(mNotification.getLink()),
                                mNotification.getEventSlug()
                        );

                        addEntityCell(linearLayoutInformation, entity);
                    } else {
                        final String modeLink = mNotification.getLink();
                        final String descriptionLink = ResourceManager.getString(
                                mNotification.getMode().equals("floorplan") ? R.string.description_floorplan : R.string.description_list
                        );

                        // The click first sends analytics labelled with the mode, a space and the
                        // link, then opens that mode and link.
                        addCell(linearLayoutInformation, ResourceManager.getTitle(modeLink), descriptionLink, modeLink, view -> {
                            Analytics.sendClickEvent(
                                    mModuleType,
                                    mNotification.getMode() + " " + modeLink,
                                    mNotification.getEntity(),
                                    mNotification.getId()
                            );
                            NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), modeLink);
                        });
                    }
                    break;

                // A question link is always used as a list key, with no numeric check.
                case "question":
                    final String modeLink = mNotification.getLink();

                    addCell(linearLayoutInformation, ResourceManager.getTitle(modeLink),
                            ResourceManager.getString(R.string.cell_session_list),
                            modeLink,
                            view -> {
                                Analytics.sendClickEvent(
                                        mModuleType,
                                        mNotification.getMode() + " " + modeLink,
                                        mNotification.getEntity(),
                                        mNotification.getId()
                                );
                                NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), modeLink);
                            });
                    break;
                // The link is parsed as an ongoing entity id; the cell shows that entity's name
                // and type, but tapping opens the "question:ongoing" mode with the raw link.
                case "question:ongoing":
                    Entity ongoing = Entity.getDataByEntityNameAndEntityId("ongoing", Long.valueOf(mNotification.getLink()), mNotification.getEventSlug());

                    addCell(linearLayoutInformation, "", ongoing.getName(), ongoing.getType(), view -> {
                        Analytics.sendClickEvent(
                                mModuleType,
                                mNotification.getMode() + " " + mNotification.getLink(),
                                mNotification.getEntity(),
                                mNotification.getId()
                        );
                        NavigationManager.INSTANCE.open(getBaseActivity(), mNotification.getMode(), mNotification.getLink());
                    });
                    break;
            }
        }
    }

    /**
     * True only when Long.valueOf parses the string: "42" passes, while "12a" and null throw and
     * are caught as false.
     */
    private boolean isId(final String id) {
        try {
            Long.valueOf(id);
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    private void addWebsiteView(final ViewGroup container) {

        if (!mNotification.getLink().startsWith("http://") && !mNotification.getLink().startsWith("https://")) {
            mNotification.setLink("http://" + mNotification.getLink());
        }

        addWebsiteView(
                container,
                mNotification.getLink(),
                mNotification
        );
    }

    @Override
    protected String getPageName() {

        return mScreenName;
    }

    @Override
    protected Entity getEntity() {

        return mNotification;
    }
}
