package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import linktop.bw.uis.CustomRecyclerView;

/**
 * Dirty bits: 0x1 adapter, 0x2 item click, 0x4 full invalidation.
 */
public class LayoutAlarmClockRepeatBindingImpl extends LayoutAlarmClockRepeatBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final CustomRecyclerView mboundView0;

  private long mDirtyFlags = -1L;

  public LayoutAlarmClockRepeatBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Maps a single view, the root list, at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private LayoutAlarmClockRepeatBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // No observable variables, so no local field slots.
    super(bindingComponent, root, 0
        );
    this.mboundView0 = (CustomRecyclerView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x4L;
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

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 1 is adapter, 13 is itemClick.
    if (1 == variableId) {
      setAdapter((RecyclerView.Adapter) variable);
    }
    else if (13 == variableId) {
      setItemClick((CustomRecyclerView.RecyclerItemClickListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setAdapter(@Nullable RecyclerView.Adapter Adapter) {
    this.mAdapter = Adapter;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  public void setItemClick(@Nullable CustomRecyclerView.RecyclerItemClickListener ItemClick) {
    this.mItemClick = ItemClick;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    RecyclerView.Adapter Adapter = mAdapter;
    CustomRecyclerView.RecyclerItemClickListener ItemClick = mItemClick;

    if ((dirtyFlags & 0x5L) != 0) {
      this.mboundView0.setAdapter(Adapter);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      this.mboundView0.setOnItemClickListener(ItemClick);
    }
  }
}
