package net.lanranor.database;

import android.provider.BaseColumns;

/** The columns every entity table has: BaseColumns' _id, keyed with the event slug. */
public interface EntityBaseColumns extends BaseColumns {
    /**
     * Deletes and lookups match a row by its id together with this slug.
     */
    String EVENT_SLUG = "event_slug";
}
