package net.lanranor.appgrade.floorplan.interactive;

import com.badlogic.gdx.math.Rectangle;

public class Utils {

    /**
     * Method to verify collision circular
     * @param x1    - Center X
     * @param y1    - Center y
     * @param x2    - Center X
     * @param y2    - Center y
     * @param r1    - Radius
     * @param r2    - Radius
     * @return  Result according to the collision detected
     */
    static boolean collideCircular(float x1, float y1, float x2, float y2, double r1,
                                   double r2){
        // Compares squared distance with squared radius sum, avoiding a square root; circles that
        // only touch do not collide.
        double u = x1 - x2, v = y1 - y2;
        double sr = r1 + r2;

        return (u*u + v*v) < (sr*sr);
    }

    /**
     * Method to ensures that rectangle 'a' is inside the rectangle 'b'
     * @param a Rectangle which should be inside 'b'
     * @param b Rectangle which should contain 'a'
     * @return  The answer about 'a' is inside 'b'
     */
    public static boolean isInRectangle(Rectangle a, Rectangle b){
        // Edges may coincide; a equal to b counts as inside.
        return a.x >= b.x &&
                a.y >= b.y &&
                a.x + a.width <= b.x + b.width &&
                a.y + a.height <= b.y + b.height;
    }

    /**
     * Method to verify collision between rectangles
     * @param x1    - Origin X of the first rectangle
     * @param y1    - Origin y of the first rectangle
     * @param w1    - Width of the first rectangle
     * @param h1    - Height of the first rectangle
     * @param x2    - Origin X of the second rectangle
     * @param y2    - Origin y of the second rectangle
     * @param w2    - Width of the second rectangle
     * @param h2    - Height of the second rectangle
     * @return  Result according to the collision detected
     */
    static boolean collide( float x1, float y1, float w1, float h1,
                            float x2, float y2, float w2, float h2){
        // Strict comparisons, so rectangles that only share an edge do not collide.
        return  (x1 + w1 > x2) &&
                (x1     < x2 + w2) &&
                (y1 + h1  > y2) &&
                (y1 < y2 + h2);
    }
}
