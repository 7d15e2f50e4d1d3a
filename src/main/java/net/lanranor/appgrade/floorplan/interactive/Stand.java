package net.lanranor.appgrade.floorplan.interactive;

import android.graphics.PointF;

import com.badlogic.gdx.math.Rectangle;

import java.util.ArrayList;

import net.lanranor.model.Place;

/**
 * A placed rectangle on the floorplan with its bounding box, center and owning exhibitor.
 */
public class Stand extends Place{
    long standId = 0, exhibitorId;
    ArrayList<PointF> coordinate;
    PointF center;
    Rectangle rect;
    int color;
    String exhibitorName, type;
    int floor;
    float smallerSide;

    public Stand(ArrayList<PointF> coordinate, long standId, long exhibitorId, String exhibitorName, String type,
                 int floor, int color){
        this.coordinate = coordinate;
        // Runs first so center, rect and smallerSide exist before the other fields are set.
        organizesCoordinates();
        this.standId = standId;
        this.exhibitorId = exhibitorId;
        this.exhibitorName = exhibitorName;
        this.type = type;
        this.floor = floor;
        this.color = color;
    }

    /**
     * Method to get default Exhibitor Name
     * @return the default name
     */
    public String getExhibitorName(){
        return exhibitorName;
    }

    /**
     * Sets the name shown for this stand
     */
    public void setExhibitorName(String exhibitorName){
        this.exhibitorName = exhibitorName;
    }

    /**
     * Getter for exhibitor id
     * @return  the exhibitor id
     */
    public long getExhibitorId(){
        return exhibitorId;
    }

    /**
     * Organizes the coordinates to get a center and a respective rectangle
     */
    private void organizesCoordinates(){
        // Needs at least one point; an empty coordinate list throws here.
        PointF first = coordinate.get(0);

        //Create a copy of first to avoid side effects
        PointF second = new PointF(first.x, first.y);
        center = new PointF(first.x, first.y);

        for (int i = 1 ; i < coordinate.size(); i ++){
            PointF temp = coordinate.get(i);

            // Get the lower x,y
            if(center.x > temp.x)
                center.x = temp.x;

            if(center.y > temp.y)
                center.y = temp.y;

            // Get the bigger x,y
            if(second.x < temp.x)
                second.x = temp.x;

            if(second.y < temp.y)
                second.y = temp.y;
        }

        // center holds the minimum corner at this point, so it is the rectangle origin before it
        // is moved to the middle.
        rect = new Rectangle(center.x, center.y, second.x - center.x, second.y - center.y);
        // Moves the minimum corner by half the span, e.g. x from 20 to 50 gives center 35.
        center.x += Math.abs(center.x - second.x)/2;
        center.y += Math.abs(center.y - second.y)/2;

        // Half the shorter side, the radius of the largest circle centered in the stand.
        smallerSide = (rect.width < rect.height)? rect.width/2 : rect.height/2;
    }
}
