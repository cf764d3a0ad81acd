// Stands in for androidx.databinding.ViewDataBinding of the data-binding runtime (not served here).
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Base of the generated bindings. A binding holds its layout's root, listens to the Observable
 * and ObservableList values its generated subclass registers in numbered local field slots, and
 * re-runs executeBindings on the main thread after anything it shows has changed.
 *
 * The generated subclass keeps dirty flags: its setters and onFieldChange mark them and call
 * requestRebind, which posts one executePendingBindings to the main looper; executeBindings reads
 * and clears the flags and writes the views. A binding of an included layout hands its rebinds to
 * the binding that contains it.
 */
public abstract class ViewDataBinding extends BaseObservable {
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;
    private final DataBindingComponent mBindingComponent;
    private final ObservedField[] mLocalFieldObservers;
    private final Handler mUIThreadHandler = new Handler(Looper.getMainLooper());
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    /** A rebind is posted and has not run yet. */
    private boolean mPendingRebind = false;
    /** executeBindings is running; a rebind asked for meanwhile is posted instead. */
    private boolean mIsExecutingPendingBindings;
    /** The binding of the layout that includes this one, if any. */
    private ViewDataBinding mContainingBinding;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = checkAndCastToBindingComponent(bindingComponent);
        mRoot = root;
        mLocalFieldObservers = new ObservedField[localFieldCount];
    }

    /**
     * The generated base classes take the component as an Object; anything else than a
     * DataBindingComponent or null is a caller's error.
     */
    private static DataBindingComponent checkAndCastToBindingComponent(Object bindingComponent) {
        if (bindingComponent == null) {
            return null;
        }
        if (!(bindingComponent instanceof DataBindingComponent)) {
            throw new IllegalArgumentException("The provided bindingComponent parameter must be an"
                    + " instance of DataBindingComponent.");
        }
        return (DataBindingComponent) bindingComponent;
    }

    /**
     * Ties this binding to its root, so getBinding(root) finds it and the binding lives as long
     * as its views. The root's plain tag, which held "layout/<name>_0" until mapBindings read it,
     * now holds the binding.
     */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * @return the binding made for this root view, or null
     */
    static ViewDataBinding getBinding(View view) {
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof ViewDataBinding) {
                return (ViewDataBinding) tag;
            }
        }
        return null;
    }

    public View getRoot() {
        return mRoot;
    }

    /**
     * Sets the variable with the given BR id.
     *
     * @return false when the layout has no such variable
     */
    public abstract boolean setVariable(int variableId, Object value);

    /**
     * Marks every expression dirty and asks for a rebind.
     */
    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    /**
     * Writes the views from the variables whose dirty flags are set, and clears the flags.
     */
    protected abstract void executeBindings();

    /**
     * Called when the Observable in local field slot localFieldId reports fieldId (a BR id, 0 for
     * all).
     *
     * @return true when a bound expression depends on it, which asks for a rebind
     */
    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    /**
     * Runs the pending bindings now, on the calling thread (which must be the main thread).
     */
    public void executePendingBindings() {
        if (mContainingBinding == null) {
            executeBindingsInternal();
        } else {
            mContainingBinding.executePendingBindings();
        }
    }

    private void executeBindingsInternal() {
        if (mIsExecutingPendingBindings) {
            requestRebind();
            return;
        }
        if (!hasPendingBindings()) {
            return;
        }
        mIsExecutingPendingBindings = true;
        try {
            executeBindings();
        } finally {
            mIsExecutingPendingBindings = false;
        }
    }

    /**
     * Called by a containing binding's executeBindings for each included binding.
     */
    protected static void executeBindingsOn(ViewDataBinding other) {
        other.executeBindingsInternal();
    }

    /**
     * Makes binding, which belongs to an included layout, rebind through this binding.
     */
    protected void setContainedBinding(ViewDataBinding binding) {
        if (binding != null) {
            binding.mContainingBinding = this;
        }
    }

    /**
     * Posts one executePendingBindings to the main thread; further requests before it runs are
     * folded into it.
     */
    protected void requestRebind() {
        if (mContainingBinding != null) {
            mContainingBinding.requestRebind();
            return;
        }
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mUIThreadHandler.post(mRebindRunnable);
    }

    /**
     * Listens to observable in slot localFieldId instead of what the slot held before; null only
     * stops listening.
     *
     * @return true when the slot changed
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        if (isRegistered(localFieldId, observable)) {
            return false;
        }
        unregisterFrom(localFieldId);
        registerTo(new PropertyField(this, localFieldId, observable));
        return true;
    }

    /**
     * The same for a list: any change to it is reported to onFieldChange with field id 0.
     */
    protected boolean updateRegistration(int localFieldId, ObservableList observable) {
        if (observable == null) {
            return unregisterFrom(localFieldId);
        }
        if (isRegistered(localFieldId, observable)) {
            return false;
        }
        unregisterFrom(localFieldId);
        registerTo(new ListField(this, localFieldId, observable));
        return true;
    }

    private boolean isRegistered(int localFieldId, Object observable) {
        ObservedField current = mLocalFieldObservers[localFieldId];
        return current != null && current.target == observable;
    }

    private void registerTo(ObservedField field) {
        mLocalFieldObservers[field.localFieldId] = field;
        field.listen();
    }

    protected boolean unregisterFrom(int localFieldId) {
        ObservedField field = mLocalFieldObservers[localFieldId];
        if (field == null) {
            return false;
        }
        mLocalFieldObservers[localFieldId] = null;
        field.stop();
        return true;
    }

    private void handleFieldChange(int localFieldId, Object sender, int fieldId) {
        if (onFieldChange(localFieldId, sender, fieldId)) {
            requestRebind();
        }
    }

    /**
     * Reads list[index] for an expression such as {@code list[3]}: null when the list is null or
     * too short.
     */
    protected static <T> T getFromList(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater,
                                                                   int layoutId, ViewGroup parent,
                                                                   boolean attachToParent,
                                                                   Object bindingComponent) {
        return DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                checkAndCastToBindingComponent(bindingComponent));
    }

    protected static ViewDataBinding bind(Object bindingComponent, View view, int layoutId) {
        return DataBindingUtil.bind(checkAndCastToBindingComponent(bindingComponent), view,
                layoutId);
    }

    /**
     * Walks the layout under root and returns its bound views by index: the root tagged
     * "layout/<name>_N" and views tagged "binding_N" go to index N, views whose id is a key of
     * viewsWithIds go to the index it maps to, and each included layout (its root tagged
     * "layout/<included name>_0" inside a bound view that includes lists) goes in as its own
     * binding.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root,
                                          int numBindings, IncludedLayouts includes,
                                          SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(bindingComponent, root, bindings, includes, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(DataBindingComponent bindingComponent, View view,
                                    Object[] bindings, IncludedLayouts includes,
                                    SparseIntArray viewsWithIds, boolean isRoot) {
        if (getBinding(view) != null) {
            // Already bound: it belongs to another binding.
            return;
        }
        final Object objTag = view.getTag();
        final String tag = objTag instanceof String ? (String) objTag : null;
        boolean isBound = false;
        int indexInIncludes = -1;
        if (isRoot && tag != null && tag.startsWith("layout")) {
            final int underscoreIndex = tag.lastIndexOf('_');
            if (underscoreIndex > 0 && isNumeric(tag, underscoreIndex + 1)) {
                final int index = Integer.parseInt(tag.substring(underscoreIndex + 1));
                if (bindings[index] == null) {
                    bindings[index] = view;
                }
                indexInIncludes = includes == null ? -1 : index;
                isBound = true;
            }
        } else if (tag != null && tag.startsWith(BINDING_TAG_PREFIX)
                && isNumeric(tag, BINDING_TAG_PREFIX.length())) {
            final int index = Integer.parseInt(tag.substring(BINDING_TAG_PREFIX.length()));
            if (bindings[index] == null) {
                bindings[index] = view;
            }
            indexInIncludes = includes == null ? -1 : index;
            isBound = true;
        }
        if (!isBound) {
            final int id = view.getId();
            if (id > 0 && viewsWithIds != null) {
                final int index = viewsWithIds.get(id, -1);
                if (index >= 0 && bindings[index] == null) {
                    bindings[index] = view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int count = viewGroup.getChildCount();
            int minInclude = 0;
            for (int i = 0; i < count; i++) {
                final View child = viewGroup.getChildAt(i);
                boolean isInclude = false;
                if (indexInIncludes >= 0 && includes.layouts[indexInIncludes] != null
                        && child.getTag() instanceof String) {
                    final String childTag = (String) child.getTag();
                    final int slash = childTag.indexOf('/');
                    if (childTag.startsWith("layout") && childTag.endsWith("_0") && slash > 0) {
                        final String layoutName = childTag.substring(slash + 1, childTag.length() - 2);
                        final String[] layouts = includes.layouts[indexInIncludes];
                        for (int j = minInclude; j < layouts.length; j++) {
                            if (layouts[j].equals(layoutName)) {
                                // Includes of one layout are matched in document order.
                                minInclude = j + 1;
                                isInclude = true;
                                final int index = includes.indexes[indexInIncludes][j];
                                final int layoutId = includes.layoutIds[indexInIncludes][j];
                                bindings[index] = DataBindingUtil.bind(bindingComponent, child, layoutId);
                                break;
                            }
                        }
                    }
                }
                if (!isInclude) {
                    mapBindings(bindingComponent, child, bindings, includes, viewsWithIds, false);
                }
            }
        }
    }

    private static boolean isNumeric(String s, int start) {
        if (start >= s.length()) {
            return false;
        }
        for (int i = start; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The layouts a binding layout includes, by the binding index of the view that holds them:
     * layouts[i] are their names, indexes[i] their binding indexes, layoutIds[i] their ids.
     */
    protected static class IncludedLayouts {
        public final String[][] layouts;
        public final int[][] indexes;
        public final int[][] layoutIds;

        public IncludedLayouts(int bindingCount) {
            layouts = new String[bindingCount][];
            indexes = new int[bindingCount][];
            layoutIds = new int[bindingCount][];
        }

        public void setIncludes(int index, String[] layouts, int[] indexes, int[] layoutIds) {
            this.layouts[index] = layouts;
            this.indexes[index] = indexes;
            this.layoutIds[index] = layoutIds;
        }
    }

    /**
     * One local field slot's listener. It holds the binding weakly, so a value that outlives the
     * views (a fragment's ObservableBoolean, a list row's item) does not keep them alive; once the
     * binding is gone it stops listening.
     */
    private abstract static class ObservedField {
        final WeakReference<ViewDataBinding> binding;
        final int localFieldId;
        final Object target;

        ObservedField(ViewDataBinding binding, int localFieldId, Object target) {
            this.binding = new WeakReference<>(binding);
            this.localFieldId = localFieldId;
            this.target = target;
        }

        abstract void listen();

        abstract void stop();

        void changed(int fieldId) {
            ViewDataBinding b = binding.get();
            if (b == null) {
                stop();
                return;
            }
            if (b.mLocalFieldObservers[localFieldId] == this) {
                b.handleFieldChange(localFieldId, target, fieldId);
            }
        }
    }

    private static final class PropertyField extends ObservedField {
        private final Observable.OnPropertyChangedCallback callback =
                new Observable.OnPropertyChangedCallback() {
                    @Override
                    public void onPropertyChanged(Observable sender, int propertyId) {
                        changed(propertyId);
                    }
                };

        PropertyField(ViewDataBinding binding, int localFieldId, Observable target) {
            super(binding, localFieldId, target);
        }

        @Override
        void listen() {
            ((Observable) target).addOnPropertyChangedCallback(callback);
        }

        @Override
        void stop() {
            ((Observable) target).removeOnPropertyChangedCallback(callback);
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class ListField extends ObservedField {
        private final ObservableList.OnListChangedCallback callback =
                new ObservableList.OnListChangedCallback() {
                    @Override
                    public void onChanged(ObservableList sender) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeChanged(ObservableList sender, int start, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeInserted(ObservableList sender, int start, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeMoved(ObservableList sender, int from, int to, int count) {
                        changed(0);
                    }

                    @Override
                    public void onItemRangeRemoved(ObservableList sender, int start, int count) {
                        changed(0);
                    }
                };

        ListField(ViewDataBinding binding, int localFieldId, ObservableList target) {
            super(binding, localFieldId, target);
        }

        @Override
        void listen() {
            ((ObservableList) target).addOnListChangedCallback(callback);
        }

        @Override
        void stop() {
            ((ObservableList) target).removeOnListChangedCallback(callback);
        }
    }
}
