package utils.common;

/**
 * One choice of the monitoring-length picker: its number and its length in seconds.
 */
public class LocationBean {
    private final int id;
    private final int len;

    public LocationBean(int id, int len) {
        this.id = id;
        this.len = len;
    }

    /**
     * @return the length in seconds
     */
    public int getLen() {
        return len;
    }

    /**
     * @return the text the picker shows, the length in whole minutes (e.g. "2 min")
     */
    public String getPickerViewText() {
        return (len / 60) + " min";
    }

    @Override
    public String toString() {
        return getPickerViewText();
    }
}
