/*
 * Checks that InsertionContentManager turns raw server objects into rows the model classes read
 * back: ordering, joins to the author or sender, updates to an existing id, and removal when
 * active is 0. json() wraps items the way a server response holds them and menu() builds one
 * RawMenu. Each test writes with one manage method and reads back through the model's retrieve
 * methods for the current event slug.
 */
package net.lanranor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.model.ralf.RawEntity;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RawLead;
import net.lanranor.database.model.ralf.RawMail;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RawNotification;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.Entry;
import net.lanranor.model.Lead;
import net.lanranor.model.Mail;
import net.lanranor.model.MenuApp;
import net.lanranor.model.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertionContentManagerTest {
    /**
     * The manager is a single shared INSTANCE, used by every test.
     */
    private static final InsertionContentManager ICM = InsertionContentManager.INSTANCE;
    /**
     * Read when each test instance is built, so writes and reads use the same event slug.
     */
    private final String slug = AppgradeApplication.getCurrentEventSlug();

    @SafeVarargs
    private static <T> RequestJson<T> json(T... items) {
        RequestJson<T> json = new RequestJson<>();
        // Copied into a mutable ArrayList, unlike the fixed-size list that Arrays.asList returns.
        json.content = new ArrayList<>(Arrays.asList(items));
        return json;
    }

    private static RawMenu menu(long id, String type, String info, String mode, int sort) {
        RawMenu menu = new RawMenu();
        menu.id = id;
        menu.type = type;
        menu.info = info;
        // Name repeats info and link repeats mode, so one label and one mode fill both fields.
        menu.name = info;
        menu.mode = mode;
        menu.link = mode;
        menu.sort = sort;
        return menu;
    }

    @Test
    public void menusComeBackInOrderAndAnInactiveItemDisappears() {
        // The main items are given sort 2 and 1 against their id order; Timeline coming first
        // shows the order comes from sort, and the home item is kept apart.
        ICM.manageMenu(json(menu(1, "main_menu", "Agenda", "ongoing", 2), menu(2, "main_menu", "Timeline", "entry", 1),
                menu(3, "home_menu", "Exhibitors", "company", 1)), slug);

        Menu navMenu = new PopupMenu(AppgradeApplication.getContext(), new View(AppgradeApplication.getContext())).getMenu();
        List<MenuApp> main = MenuApp.configMainMenu(navMenu);
        assertEquals(2, main.size());
        assertEquals("Timeline", navMenu.getItem(0).getTitle().toString());
        assertEquals("Agenda", navMenu.getItem(1).getTitle().toString());
        assertEquals("company", MenuApp.retrieveHomeMenu().get(0).getMode());

        RawMenu removed = menu(2, "main_menu", "Timeline", "entry", 1);
        // The same id with active 0 removes the item, leaving 1 main item.
        removed.active = 0;
        ICM.manageMenu(json(removed), slug);
        assertEquals(1, MenuApp.configMainMenu(navMenu).size());
    }

    @Test
    public void entriesComeBackPinnedFirstWithTheirAuthor() {
        RawPerson author = new RawPerson();
        author.id = 7;
        author.name = "Ana Souza";
        ICM.managePersons(json(author), slug);
        RawEntry old = new RawEntry();
        old.id = 1;
        old.info = "Pinned";
        old.type = Entry.TYPE_PERSON_POST;
        old.pub_date = 100;
        // pin_date puts this entry first although its pub_date of 100 is older than the other's
        // 200.
        old.pin_date = 50;
        old.from_person = 7;
        RawEntry recent = new RawEntry();
        recent.id = 2;
        recent.info = "Recent";
        recent.type = "news";
        recent.pub_date = 200;
        ICM.manageEntries(json(old, recent), slug);

        ArrayList<Entry> entries = Entry.retrieveAllData(slug, 0);
        assertEquals(2, entries.size());
        assertEquals("Pinned", entries.get(0).getInfo());
        assertEquals("Ana Souza", entries.get(0).getPerson().getName());
        // Passing author id 7 returns only that person's entries: 1 of the 2.
        assertEquals(1, Entry.retrieveAllData(slug, 7).size());

        RawEntity removed = new RawEntry();
        removed.setId(1);
        removed.setActive(0);
        // createListItem wraps one entity; an entry with just an id and active 0 is enough to
        // remove entry 1.
        ICM.manageEntries(ICM.createListItem(removed), slug);
        assertEquals(1, Entry.retrieveAllData(slug, 0).size());
        assertTrue(AppgradeDatabase.getInstance().hasEntityById("entry", 2, slug));
        // Rows are kept per event, so entry 2 is not found under another slug.
        assertFalse(AppgradeDatabase.getInstance().hasEntityById("entry", 2, "another-event"));
    }

    @Test
    public void notificationsComeBackNewestFirst() {
        RawNotification first = new RawNotification();
        first.id = 1;
        first.name = "Doors open";
        first.pub_date = 100;
        RawNotification second = new RawNotification();
        second.id = 2;
        second.name = "Keynote moved";
        second.info = "Room B\nat 10:00";
        second.pub_date = 200;
        ICM.manageNotification(json(first, second), slug);

        ArrayList<Notification> notifications = Notification.retrieveAllData(slug, 0);
        // Ordered by pub_date descending: 200 before 100.
        assertEquals(Arrays.asList("Keynote moved", "Doors open"), Arrays.asList(notifications.get(0).getName(), notifications.get(1).getName()));
        assertEquals("Keynote moved", Notification.retrieveData(2, slug).getName());
    }

    @Test
    public void leadsKeepALocalIdAndTheirRating() {
        RawLead lead = new RawLead();
        lead.id = 900;
        lead.name = "Bruno Lima";
        lead.credential_id = "C-42";
        lead.company_name = "Acme";
        lead.rating = 4;
        ICM.manageLead(json(lead), slug);

        long localId;
        // The local id is read from column 0 of the credential lookup and used for later reads,
        // not the server id 900.
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveLeadByCredentialId("C-42")) {
            assertTrue(cursor.moveToFirst());
            localId = cursor.getLong(0);
        }
        Lead stored = Lead.retrieveData(localId, slug);
        assertEquals("Bruno Lima", stored.getName());
        // The rating is kept as a bookmark under the key rating, with the Long value 4.
        assertEquals(4L, stored.getBookmarks().get("rating").getValue());

        lead.company_name = "Acme Ltd";
        // Sending the same server id again updates the row that the local id points to.
        ICM.manageLead(json(lead), slug);
        assertEquals("Acme Ltd", Lead.retrieveData(localId, slug).getCompanyName());

        lead.active = 0;
        ICM.manageLead(json(lead), slug);
        assertFalse(AppgradeDatabase.getInstance().hasEntityById("lead", localId, slug));
    }

    @Test
    public void aThreadComesBackInOrderWithItsSender() {
        RawPerson sender = new RawPerson();
        sender.id = 5;
        sender.name = "Carla Dias";
        ICM.managePersons(json(sender), slug);
        RawMail request = new RawMail();
        request.id = 10;
        request.name = "Meeting";
        request.type = "meeting";
        request.from_person = 5;
        request.createddate = 100;
        RawMail reply = new RawMail();
        reply.id = 11;
        reply.parent = 10;
        reply.type = "meeting_response";
        reply.createddate = 200;
        ICM.manageMails(json(request, reply), slug);

        // The thread of mail 10 includes the reply whose parent is 10, ordered by createddate 100
        // then 200.
        List<Mail> thread = Mail.retrieveThread(10, slug);
        assertEquals(2, thread.size());
        assertEquals("Carla Dias", thread.get(0).getPerson().getName());
        assertEquals("meeting_response", thread.get(1).getType());
        // A lead id with no row gives an object with a null name, not null itself.
        assertNull(Lead.retrieveData(12345, slug).getName());
    }
}
