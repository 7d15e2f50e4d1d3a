package net.lanranor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Strings, colours, flags and lists of an event: the value from the config that the server sent
 * for that event wins, else the app's resource of the same name. A missing string is "" and a
 * missing flag is false.
 */
public class ResourceManager {

    private static Context context() {
        return AppgradeApplication.getContext();
    }

    private static String configValue(String name, String eventSlug) {
        return AppgradeDatabase.getInstance().retrieveConfigValue(name, eventSlug);
    }

    /**
     * 0 means no resource of that name and type; every caller checks for it.
     */
    private static int resourceId(String name, String type) {
        return context().getResources().getIdentifier(name, type, context().getPackageName());
    }

    public static String getString(int resId) {
        return getString(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(int resId, String eventSlug) {
        // The config key is the resource's entry name: R.string.cancel looks up "cancel".
        String value = configValue(context().getResources().getResourceEntryName(resId), eventSlug);
        // Only null falls back, so an empty string from the config wins over the resource.
        return value != null ? value : context().getString(resId);
    }

    public static String getString(String name) {
        return getString(name, AppgradeApplication.getCurrentEventSlug());
    }

    public static String getString(String name, String eventSlug) {
        String value = configValue(name, eventSlug);
        if (value != null) return value;
        int resId = resourceId(name, "string");
        return resId != 0 ? context().getString(resId) : "";
    }

    public static int getColor(int resId) {
        return getColor(resId, AppgradeApplication.getCurrentEventSlug());
    }

    public static int getColor(int resId, String eventSlug) {
        String value = configValue(context().getResources().getResourceEntryName(resId), eventSlug);
        // Unlike strings, an empty value falls back to the resource, and so does one parseColor
        // rejects.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
                // A malformed colour falls back to the resource.
            }
        }
        return context().getResources().getColor(resId, null);
    }

    public static boolean getFlag(String key) {
        return getFlag(key, AppgradeApplication.getCurrentEventSlug());
    }

    public static boolean getFlag(String key, String eventSlug) {
        String value = configValue(key, eventSlug);
        // Any other config value, such as "0" or "yes", is false and never falls back to the
        // resource bool.
        if (value != null) return value.equals("1") || value.equalsIgnoreCase("true");
        int resId = resourceId(key, "bool");
        return resId != 0 && context().getResources().getBoolean(resId);
    }

    /** The screen title of a mode or section, the string "title_" + key. */
    public static String getTitle(String key) {
        return getString("title_" + key);
    }

    /** A comma-separated config string as a list; empty when the event has none. */
    public static List<String> getConfigList(String key) {
        return getConfigList(key, AppgradeApplication.getCurrentEventSlug());
    }

    public static List<String> getConfigList(String key, String eventSlug) {
        // With no config value and no resource the string is "", which gives an empty list.
        return getConfigTabOrderList(getString(key, eventSlug));
    }

    /**
     * Items are trimmed and empty ones dropped: " a, ,b," gives ["a", "b"].
     */
    public static List<String> getConfigTabOrderList(String csv) {
        List<String> list = new ArrayList<>();
        for (String item : Arrays.asList(csv.split(","))) {
            if (!item.trim().isEmpty()) list.add(item.trim());
        }
        return list;
    }

    /** The drawable of a main-menu icon name, or the default menu icon. */
    public static int getMenuIcon(String iconName) {
        // "map" looks up ic_menu_map; a null or unknown name gets the default icon.
        int resId = iconName == null ? 0 : resourceId("ic_menu_" + iconName, "drawable");
        return resId != 0 ? resId : R.drawable.ic_menu_default;
    }

    /** The drawable of a home (timeline) button icon name, or the default button icon. */
    public static int getTimelineButtonIcon(String iconName) {
        // Same rule as getMenuIcon, with the "ic_timeline_" prefix.
        int resId = iconName == null ? 0 : resourceId("ic_timeline_" + iconName, "drawable");
        return resId != 0 ? resId : R.drawable.ic_timeline_default;
    }
}
