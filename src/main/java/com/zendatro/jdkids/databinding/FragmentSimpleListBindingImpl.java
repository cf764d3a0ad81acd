/*
 * Keeps rv in step with the adapter and click listener stored on the binding. Each setter records
 * a bit in mDirtyFlags and asks for a rebind. executeBindings later takes and clears the bits
 * under the lock and touches only the rv properties whose bits are set, while invalidateAll forces
 * every property, including the fixed-size setting.
 */
package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import linktop.bw.uis.CustomRecyclerView;

public class FragmentSimpleListBindingImpl extends FragmentSimpleListBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Bits: 0x1 adapter changed, 0x2 listener changed, 0x4 full refresh; it starts with every bit
   * set until the constructor's invalidateAll narrows it to 0x4.
   */
  private long mDirtyFlags = -1L;

  public FragmentSimpleListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private FragmentSimpleListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields means no observable object is tracked, which is why onFieldChange always
    // returns false.
    super(bindingComponent, root, 0
        , (CustomRecyclerView) bindings[0]
        );
    this.rv.setTag(null);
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
    // Id 1 routes to setAdapter and id 13 to setItemClick; any other id returns false, telling the
    // caller the variable does not belong to this layout.
    boolean variableSet = true;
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
      // Copying then clearing inside the lock means a setter running during binding leaves a fresh
      // bit for the next pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    RecyclerView.Adapter Adapter = mAdapter;
    CustomRecyclerView.RecyclerItemClickListener ItemClick = mItemClick;

    // 0x5 is the adapter bit plus full refresh. Example: setItemClick alone leaves 0x2, so 0x2 &
    // 0x5 and 0x2 & 0x4 are zero and only the listener under 0x6 is reapplied.
    if ((dirtyFlags & 0x5L) != 0) {
      this.rv.setAdapter(Adapter);
    }
    // Only a full refresh sets fixed size, so it is applied once after construction rather than on
    // every change.
    if ((dirtyFlags & 0x4L) != 0) {
      this.rv.setHasFixedSize(true);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      this.rv.setOnItemClickListener(ItemClick);
    }
  }
}
