/*
 * Builds the in-memory floorplan from the stands table. parse first sets the drawing ratio from
 * the map size and the configured scale size. It then turns each row into a Stand with four scaled
 * corner points, a label and a color. Each stand goes into mStandList and into mStandHashMap by
 * its _id, and every stand whose type is not "stand" also goes into mServiceList.
 */
package net.lanranor.appgrade.floorplan.interactive;

import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Place;
import net.lanranor.util.ResourceManager;

public class ParserFloorplan {

    /**
     * Filled by parse. Calling parse again appends each stand to the lists a second time, while
     * the map keeps only the latest Stand per id.
     */
    public HashMap<Long, Stand> mStandHashMap;
    public ArrayList<Stand> mStandList, mServiceList;
    /**
     * parse overwrites this through mapScale before any stand is built.
     */
    private float mDrawingRatio = 12; // Initial value, to be overridden on mapScale
    private AppgradeDatabase mDatabase;
    private SparseArray<Integer> mFloorsColor;
    private static final int STAND_COLOR = 0x828282ff;
    private static final int STAND_EMPTY_COLOR = 0x999999ff;



    public ParserFloorplan(){
        mStandHashMap = new HashMap<>();
        mStandList = new ArrayList<>();
        mServiceList = new ArrayList<>();
        mDatabase = AppgradeDatabase.getInstance();

        mFloorsColor = Place.getFloorsColor();
    }

    public void parse(){
        mapScale();
        Cursor cursor = mDatabase.retrieveAllStands();
        while (cursor.moveToNext()) createStand(cursor);
        cursor.close();
    }

    private void createStand(Cursor cursor) {
        final long _id = cursor.getLong(cursor.getColumnIndex("_id"));
        final String type = cursor.getString(cursor.getColumnIndex("type"));
        final String info = cursor.getString(cursor.getColumnIndex("info"));
        final String name = cursor.getString(cursor.getColumnIndex("name"));
        final int floor = cursor.getInt(cursor.getColumnIndex("floor"));
        final float x = cursor.getFloat(cursor.getColumnIndex("x"));
        final float y = cursor.getFloat(cursor.getColumnIndex("y"));
        final int width = cursor.getInt(cursor.getColumnIndex("width"));
        final int height = cursor.getInt(cursor.getColumnIndex("height"));
        final long company__id = cursor.getLong(cursor.getColumnIndex("company__id"));

        String standName;
        // The flag picks the name column as the label; otherwise the info column is used. Either
        // one falls back to the company name.
        if (ResourceManager.getFlag("floorplan_title_code_enable"))
            standName = getStandName(cursor, name);
        else
            standName = getStandName(cursor, info);

        Integer color = getStandColor(floor, type, standName);
        Stand stand = new Stand(getCoordinate(x, y, width, height), _id, company__id, standName, type, floor, color);

        mStandList.add(stand);
        mStandHashMap.put(_id, stand);
        if (!type.equals("stand")) mServiceList.add(stand);
    }

    private Integer getStandColor(int floor, String type, String standName) {
        Integer color = mFloorsColor.get(floor);
        // A floor color of zero, or no floor color, falls back by type. Hidden walls take the
        // street color, a stand takes one of two colors depending on whether it has a label, and
        // any other type takes a fixed color.
        if (color == null || color == 0) {
            if (type.equals("hidden_wall"))
                color = FloorplanCreator.STREET_COLOR;
            else if (type.equals("stand"))
                color = TextUtils.isEmpty(standName) ? STAND_EMPTY_COLOR : STAND_COLOR;
            else
                color = 0x626262ff;
        }
        return color;
    }

    // Falls back to the company name, and to an empty string when that is missing too
    private String getStandName(Cursor cursor, String standName) {
        if (TextUtils.isEmpty(standName)) {
            standName = cursor.getString(cursor.getColumnIndex("company_name"));
            if (TextUtils.isEmpty(standName)) {
                standName = "";
            }
        }
        return standName;
    }

    /**
     * Returns the corners in the order origin, right, below and diagonal, all scaled by the
     * drawing ratio. For x 2, y 3, width 4, height 5 and ratio 10, they are (20,30), (60,30),
     * (20,80) and (60,80).
     */
    private ArrayList<PointF> getCoordinate(float x, float y, float width, float height) {
        ArrayList<PointF> coordinate = new ArrayList<>();
        coordinate.add(new PointF(x * mDrawingRatio, y * mDrawingRatio));
        coordinate.add(new PointF((width + x) * mDrawingRatio, y * mDrawingRatio));
        coordinate.add(new PointF(x * mDrawingRatio, (y + height) * mDrawingRatio));
        coordinate.add(new PointF((width + x) * mDrawingRatio, (y + height) * mDrawingRatio));
        return coordinate;
    }

    private void mapScale(){
        Point mapSize = Place.getMapSize();
        float scale_size = Float.parseFloat(ResourceManager.getString(R.string.floorplan_map_scale_size));
        // Divides by the map's longer side, so that side spans scale_size units. For a scale size
        // of 1000 and a map of 500 by 800, the ratio is 1000 / 800 = 1.25.
        mDrawingRatio = scale_size / (mapSize.y > mapSize.x ? mapSize.y : mapSize.x);
    }

}
