package net.lanranor.model;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

/** The event's floor plan: interactive (drawn from its stands) or an image. */
public class Floorplan {

    public static boolean hasStands() {
        // True when the current event has any stand at all.
        return AppgradeDatabase.getInstance().hasAnyStand(AppgradeApplication.getCurrentEventSlug());
    }

    public static String retrieveFloorplanImageUrl() {
        // Read from the config on each call.
        return ResourceManager.getString("floorplan_image_url");
    }

    /** "interactive" or "image", from the config string floorplan_type. */
    public static String retrieveFloorplanType() {
        return ResourceManager.getString("floorplan_type");
    }
}
