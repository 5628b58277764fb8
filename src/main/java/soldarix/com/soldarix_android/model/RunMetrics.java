/*
 * Holds display values for one run entry: float distance and speed, int count and index, an active
 * flag, and label, name and unit strings. It has no JSON annotations and moves around through Java
 * serialization; numbers start at 0, strings empty and active false, so an untouched instance
 * reads as an empty, inactive entry.
 */
package soldarix.com.soldarix_android.model;

import java.io.Serializable;

public class RunMetrics implements Serializable {
    float distance = 0, speed = 0;
    String label = "";
    String name = "";
    boolean active = false;
    int count = 0;
    int index = 0;
    String unit = "";

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }

    public float getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public String getLabel() {
        return label;
    }

    public boolean isActive() {
        return active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
