/*
 * Holds a mutable pair of float x and y values, both starting at 0, that can travel through Java
 * serialization.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class Coordinate implements Serializable{
    float x, y;

    public float getY() {
        return y;
    }
    public float getX() {
        return x;
    }
    public void setY(float y) {
        this.y = y;
    }
    public void setX(float x) {
        this.x = x;
    }
}
