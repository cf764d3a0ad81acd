package utils.objects;

/**
 * One place suggested by the geofence place search: its name and its district.
 */
public class PositonInfo {
    private final String name;
    private final String district;

    public PositonInfo(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public String getDistrict() {
        return district;
    }

    @Override
    public String toString() {
        return "PositonInfo [name=" + name + ", district=" + district + "]";
    }
}
