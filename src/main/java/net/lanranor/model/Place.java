package net.lanranor.model;

import android.database.Cursor;
import android.graphics.Point;
import android.os.Parcel;
import android.util.SparseArray;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

import java.util.List;

/** A place on the floor plan (a stand, a service, a room). */
public class Place extends Entity {
    public static final String ENTITY = "place";

    public Place() {
        super(ENTITY);
    }

    protected Place(Parcel in) {
        super(in);
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        public Place createFromParcel(Parcel in) { return new Place(in); }

        public Place[] newArray(int size) { return new Place[size]; }
    };

    /** Each floor's stand colour (RGBA8888), from the config list floorplan_floor_colors. */
    public static SparseArray<Integer> getFloorsColor() {
        SparseArray<Integer> colors = new SparseArray<>();
        List<String> configured = ResourceManager.getConfigList("floorplan_floor_colors");
        for (int floor = 0; floor < configured.size(); floor++) {
            // Floor n is entry n, from 0. Each entry is hex with "#" optional, parsed as a long
            // and cut to int, so "#FF0000FF" (4278190335) becomes -16776961.
            colors.put(floor, (int) Long.parseLong(configured.get(floor).replace("#", ""), 16));
        }
        return colors;
    }

    /** The size of the map in its own units: the far corner of the furthest place. */
    public static Point getMapSize() {
        try (Cursor cursor = AppgradeDatabase.getInstance().retrieveMapSize(AppgradeApplication.getCurrentEventSlug())) {
            cursor.moveToFirst();
            // Column 0 is the width and column 1 the height; each is at least 1, so a map with no
            // places is 1 by 1.
            return new Point(Math.max(1, cursor.getInt(0)), Math.max(1, cursor.getInt(1)));
        }
    }
}
