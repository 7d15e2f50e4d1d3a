/*
 * Tests that config stored for one event overrides resources for that event alone, and what the
 * getters return for unknown keys. config() stores one name and value pair through manageMeta for
 * a given slug; ResourceManager's getters then read it with or without an explicit slug.
 */
package net.lanranor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    private static void config(String slug, String name, String value) {
        RawConfig config = new RawConfig();
        config.name = name;
        config.value = value;
        // One RawConfig is wrapped by createListItem into the list form manageMeta takes.
        InsertionContentManager.INSTANCE.manageMeta(InsertionContentManager.INSTANCE.createListItem(config), slug);
    }

    @Test
    public void anEventsConfigOverridesTheResourceForThatEventOnly() {
        // The one-argument getters below read this slug's config, as their results show.
        String app = AppgradeApplication.getAppEventSlug();
        config(app, "language", "pt");
        config(app, "main_color", "#ff0000");
        config(app, "login_exhibitor_enable", "true");
        // The value is split on the comma and trimmed into "past" and "upcoming".
        config(app, "ongoing_tab_order", "past, upcoming");

        assertEquals("pt", ResourceManager.getString(R.string.language));
        // An event with no config falls back to the resource value, here "en".
        assertEquals("en", ResourceManager.getString(R.string.language, "another-event"));
        assertEquals(Color.RED, ResourceManager.getColor(R.color.main_color));
        assertTrue(ResourceManager.getFlag("login_exhibitor_enable"));
        assertFalse(ResourceManager.getFlag("login_exhibitor_enable", "another-event"));
        assertEquals(Arrays.asList("past", "upcoming"), ResourceManager.getConfigList("ongoing_tab_order"));

        // reconfigure reads the stored main color into AppgradeApplication.mainColor.
        AppgradeApplication.reconfigure();
        assertEquals(Color.RED, AppgradeApplication.mainColor);
    }

    @Test
    public void unknownKeysGiveEmptyTextAndFalse() {
        assertEquals("", ResourceManager.getString("no_such_key"));
        assertFalse(ResourceManager.getFlag("no_such_flag"));
        assertTrue(ResourceManager.getConfigList("no_such_list").isEmpty());
        // An unknown icon name falls back to ic_menu_default.
        assertEquals(R.drawable.ic_menu_default, ResourceManager.getMenuIcon("no_such_icon"));
    }
}
