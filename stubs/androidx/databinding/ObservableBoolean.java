// Stands in for androidx.databinding.ObservableBoolean of the data-binding runtime (not served here).
package androidx.databinding;

/**
 * A boolean that tells its callbacks (field id 0) when set() changes it.
 */
public class ObservableBoolean extends BaseObservable {
    private boolean mValue;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    /**
     * Setting the value it already holds notifies nobody.
     */
    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
