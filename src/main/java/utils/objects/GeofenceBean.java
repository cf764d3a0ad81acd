/*
 * Serializable value object describing one geofence for a device: its name, address, centre
 * coordinates, radius, and several int fields for timing and level. The fields are package-private
 * and are reached through getters and setters. The no-argument constructor leaves the fields at
 * their declared defaults, while the full constructor sets every field at once.
 */
package utils.objects;

import java.io.Serializable;

/**
 * 围栏
 */
public class GeofenceBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
     * compatible; changing it makes previously serialized data fail to deserialize.
     */
    private static final long serialVersionUID = 3632222088453516625L;
    String devID;
    /**
     * With the no-argument constructor, geofenceID, enterTime, leaveTime, workDay and safeLevel
     * start at -1. Radius and both coordinates start at 0, and code reading such an instance sees
     * these values until the setters run.
     */
    int geofenceID = -1;
    String geofenceName;
    String geofenceAddr;
    double latitude = 0D;
    double longitude = 0D;
    int enterTime = -1;
    int leaveTime = -1;
    int workDay = -1;
    int radius = 0;
    int safeLevel = -1;

    public GeofenceBean() {

    }

    /**
     * latitude comes before longitude in the argument list; swapping them still compiles because
     * both are double, so callers must keep this order.
     */
    public GeofenceBean(String devID, int geofenceID, String geofenceName, String geofenceAddr, double latitude,
                        double longitude, int enterTime, int leaveTime, int workDay, int radius, int safeLevel) {
        this.devID = devID;
        this.geofenceID = geofenceID;
        this.geofenceName = geofenceName;
        this.geofenceAddr = geofenceAddr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.enterTime = enterTime;
        this.leaveTime = leaveTime;
        this.workDay = workDay;
        this.radius = radius;
        this.safeLevel = safeLevel;
    }


    public String getDevID() {
        return devID;
    }

    public void setDevID(String devID) {
        this.devID = devID;
    }

    public int getGeofenceID() {
        return geofenceID;
    }

    public void setGeofenceID(int geofenceID) {
        this.geofenceID = geofenceID;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public String getGeofenceAddr() {
        return geofenceAddr;
    }

    public void setGeofenceAddr(String geofenceAddr) {
        this.geofenceAddr = geofenceAddr;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(int enterTime) {
        this.enterTime = enterTime;
    }

    public int getLeaveTime() {
        return leaveTime;
    }

    public void setLeaveTime(int leaveTime) {
        this.leaveTime = leaveTime;
    }

    public int getWorkDay() {
        return workDay;
    }

    public void setWorkDay(int workDay) {
        this.workDay = workDay;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSafeLevel() {
        return safeLevel;
    }

    public void setSafeLevel(int safeLevel) {
        this.safeLevel = safeLevel;
    }

    @Override
    public String toString() {
        // One line listing all eleven instance fields.
        return "GeofenceBean[ devID:" + devID + " geofenceID:" + geofenceID + " geofenceName:" + geofenceName
                + " geofenceAddr:" + geofenceAddr + " latitude:" + latitude + " longitude:" + longitude + " enterTime:"
                + enterTime + " leaveTime:" + leaveTime + " workDay:" + workDay + " radius:" + radius + " safeLevel:"
                + safeLevel + "]";
    }
}
