// Stands in for androidx.databinding.ObservableArrayList of the data-binding runtime (not served here).
package androidx.databinding;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that reports inserts, removals and replacements to its OnListChangedCallbacks.
 * Bulk methods it does not override (removeAll, retainAll, removeIf, sort) report nothing.
 */
public class ObservableArrayList<T> extends ArrayList<T> implements ObservableList<T> {
    private static final int CHANGED = 1;
    private static final int INSERTED = 2;
    private static final int REMOVED = 3;

    /**
     * The notifier's int argument is the event kind; the third argument holds start and count.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final CallbackRegistry.NotifierCallback<ObservableList.OnListChangedCallback, ObservableList, int[]>
            NOTIFIER_CALLBACK =
            new CallbackRegistry.NotifierCallback<ObservableList.OnListChangedCallback, ObservableList, int[]>() {
                @Override
                public void onNotifyCallback(ObservableList.OnListChangedCallback callback,
                                             ObservableList sender, int kind, int[] range) {
                    switch (kind) {
                        case CHANGED:
                            callback.onItemRangeChanged(sender, range[0], range[1]);
                            break;
                        case INSERTED:
                            callback.onItemRangeInserted(sender, range[0], range[1]);
                            break;
                        case REMOVED:
                            callback.onItemRangeRemoved(sender, range[0], range[1]);
                            break;
                        default:
                            callback.onChanged(sender);
                            break;
                    }
                }
            };

    @SuppressWarnings("rawtypes")
    private transient CallbackRegistry<ObservableList.OnListChangedCallback, ObservableList, int[]> mListeners =
            new CallbackRegistry<>(NOTIFIER_CALLBACK);

    @Override
    public void addOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnListChangedCallback(ObservableList.OnListChangedCallback<? extends ObservableList<T>> listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean add(T object) {
        super.add(object);
        notify(INSERTED, size() - 1, 1);
        return true;
    }

    @Override
    public void add(int index, T object) {
        super.add(index, object);
        notify(INSERTED, index, 1);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(collection);
        if (added) {
            notify(INSERTED, oldSize, size() - oldSize);
        }
        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        int oldSize = size();
        boolean added = super.addAll(index, collection);
        if (added) {
            notify(INSERTED, index, size() - oldSize);
        }
        return added;
    }

    @Override
    public void clear() {
        int oldSize = size();
        super.clear();
        if (oldSize != 0) {
            notify(REMOVED, 0, oldSize);
        }
    }

    @Override
    public T remove(int index) {
        T val = super.remove(index);
        notify(REMOVED, index, 1);
        return val;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index >= 0) {
            remove(index);
            return true;
        }
        return false;
    }

    @Override
    public T set(int index, T object) {
        T val = super.set(index, object);
        notify(CHANGED, index, 1);
        return val;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        if (toIndex > fromIndex) {
            notify(REMOVED, fromIndex, toIndex - fromIndex);
        }
    }

    private void notify(int kind, int start, int count) {
        if (mListeners != null) {
            mListeners.notifyCallbacks(this, kind, new int[]{start, count});
        }
    }
}
