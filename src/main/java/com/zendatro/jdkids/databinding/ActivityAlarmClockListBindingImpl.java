/*
 * Implements the list binding: setters, and changes to the observed empty flag, set bits in
 * mDirtyFlags, and executeBindings applies only the affected settings to the recycler view and the
 * empty-state layout. Bits 0x1 to 0x8 stand for isEmpty, itemLongClick, adapter and itemClick, and
 * 0x10 for a full invalidation. During a pass, 0x20 and 0x40 are set only in the local copy, to
 * record the result of the empty test. Only isEmpty is observed, so a new adapter or listener
 * takes effect only through its setter.
 */
package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import linktop.bw.uis.MySwipeRefreshLayout;

public class ActivityAlarmClockListBindingImpl extends ActivityAlarmClockListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final linktop.bw.uis.CustomRecyclerView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;

    public ActivityAlarmClockListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the three bound views: index 0 is the root srl, 1 the recycler view, 2 the
        // empty-state layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityAlarmClockListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves one slot, 0, for the isEmpty observable.
        super(bindingComponent, root, 1
            , (MySwipeRefreshLayout) bindings[0]
            );
        this.mboundView1 = (linktop.bw.uis.CustomRecyclerView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.srl.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass applies every setting.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone is part of every mask in executeBindings; it is also the only bit
                // that enables setHasFixedSize.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    // variable ids: 11 = isEmpty, 14 = itemLongClick, 1 = adapter, 13 = itemClick
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unmatched ids return false; a value of the wrong type throws ClassCastException.
        if (11 == variableId) {
            setIsEmpty((androidx.databinding.ObservableBoolean) variable);
        }
        else if (14 == variableId) {
            setItemLongClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener) variable);
        }
        else if (1 == variableId) {
            setAdapter((androidx.recyclerview.widget.RecyclerView.Adapter) variable);
        }
        else if (13 == variableId) {
            setItemClick((linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setIsEmpty(@Nullable androidx.databinding.ObservableBoolean IsEmpty) {
        // Moves the slot-0 observer to the new ObservableBoolean so its later set calls rebind;
        // the other three setters register nothing.
        updateRegistration(0, IsEmpty);
        this.mIsEmpty = IsEmpty;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }
    public void setItemLongClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener ItemLongClick) {
        // Not observed; the listener reaches the recycler view on the next pass.
        this.mItemLongClick = ItemLongClick;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }
    public void setAdapter(@Nullable androidx.recyclerview.widget.RecyclerView.Adapter Adapter) {
        // The adapter is handed to the recycler view on the next pass, under mask 0x14.
        this.mAdapter = Adapter;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    public void setItemClick(@Nullable linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener ItemClick) {
        this.mItemClick = ItemClick;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the isEmpty observable registered in setIsEmpty.
                return onChangeIsEmpty((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIsEmpty(androidx.databinding.ObservableBoolean IsEmpty, int fieldId) {
        // The observable reports field id 0 when its value changes; any other id is ignored.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Fields are copied to locals after the snapshot so the whole pass works on one set of
        // values.
        androidx.databinding.ObservableBoolean isEmpty = mIsEmpty;
        int mboundView2Visibility = 0;
        linktop.bw.uis.CustomRecyclerView.RecyclerItemLongClickListener itemLongClick = mItemLongClick;
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = mAdapter;
        linktop.bw.uis.CustomRecyclerView.RecyclerItemClickListener itemClick = mItemClick;
        boolean isEmptyGet = false;

        // Visibility is recomputed for a new isEmpty object, a change in its value, or
        // invalidation; a null isEmpty counts as false, which hides the empty layout.
        if ((dirtyFlags & 0x11L) != 0) {


                if (isEmpty != null) {
                    // read isEmpty.get()
                    isEmptyGet = isEmpty.get();
                }
            if((dirtyFlags & 0x11L) != 0) {
                if(isEmptyGet) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
                // read isEmpty.get() ? View.VISIBLE : View.GONE
                mboundView2Visibility = ((isEmptyGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // For example, after setAdapter only 0x4 is set, so 0x14 matches while the click, long
        // click and visibility steps are skipped.
        if ((dirtyFlags & 0x14L) != 0) {

            this.mboundView1.setAdapter(adapter);
        }
        // Runs only on full invalidation, because no setter sets 0x10.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView1.setHasFixedSize(true);
        }
        if ((dirtyFlags & 0x18L) != 0) {

            this.mboundView1.setOnItemClickListener(itemClick);
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.mboundView1.setOnItemLongClickListener(itemLongClick);
        }
        // Applied last with the value computed above: true makes the empty layout VISIBLE, false
        // makes it GONE.
        if ((dirtyFlags & 0x11L) != 0) {

            this.mboundView2.setVisibility(mboundView2Visibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

}
