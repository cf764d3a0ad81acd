/*
 * Shows one AlarmClock in a row: the 12-hour time span in mboundView1, the tag followed by a
 * weekday description in tv, and the enable flag on sw. The item is registered in observable slot
 * 0, so both setItem and property changes reported through onFieldChange set bits in mDirtyFlags.
 * executeBindings snapshots and clears those bits under the lock and refreshes only the views
 * whose masks match. The switch is two-way: swCheckedAttrChanged copies its checked state back
 * into the item, and clicks on it go to the adapter in mContext.
 */
package com.zendatro.jdkids.databinding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendatro.jdkids.generated.callback.OnClickListener;

import linktop.bw.activity.AlarmClockListActivity;

import utils.objects.AlarmClock;

public class ItemAlarmClockBindingImpl extends ItemAlarmClockBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final FrameLayout mboundView0;
  @NonNull
  private final TextView mboundView1;
  /**
   * Built around this binding with source id 1 and attached to sw only on a full refresh.
   */
  @Nullable
  private final View.OnClickListener mCallback1;
  // Writes the switch state back into mItem.enable
  private InverseBindingListener swCheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      boolean itemEnableJavaLangBooleanItemSw_checkedGetMItemEnable = false;
      // mItem != null
      boolean itemEnableJavaLangBooleanItemSw_checkedMItemEnableJavaLangObjectNull = false;
      AlarmClock mItem = ItemAlarmClockBindingImpl.this.mItem;
      boolean swCheckedJavaLangBooleanItemSw_checkedGetMItemEnable = false;
      // sw.checked
      swCheckedJavaLangBooleanItemSw_checkedGetMItemEnable = sw.isChecked();
      // mItem != null
      itemEnableJavaLangBooleanItemSw_checkedMItemEnableJavaLangObjectNull = (mItem) != (null);

      itemEnableJavaLangBooleanItemSw_checkedGetMItemEnable = (itemEnableJavaLangBooleanItemSw_checkedMItemEnableJavaLangObjectNull) ? (swCheckedJavaLangBooleanItemSw_checkedGetMItemEnable) : (false);
      if (itemEnableJavaLangBooleanItemSw_checkedMItemEnableJavaLangObjectNull) {
        mItem.setEnable((((itemEnableJavaLangBooleanItemSw_checkedGetMItemEnable) ? (true) : (false))) ? true : false);
      }
    }
  };
  // dirty flag
  private  long mDirtyFlags = -1L;

  public ItemAlarmClockBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings collects four views: bindings[0] is the FrameLayout, [1] the time text, [2] tv
    // and [3] sw.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ItemAlarmClockBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field slot, used by setItem to observe the AlarmClock.
    super(bindingComponent, root, 1
        , (SwitchCompat) bindings[3]
        , (TextView) bindings[2]
        );
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.sw.setTag(null);
    this.tv.setTag(null);
    setRootTag(root);
    mCallback1 = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x80 is the full-refresh bit; the others are 0x1 item replaced, 0x2 context replaced, and
      // 0x4, 0x8, 0x10, 0x20, 0x40 for item property ids 9, 16, 28, 30 and 8.
      mDirtyFlags = 0x80L;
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
    // Id 12 routes to setItem and id 6 to setContext; any other id returns false.
    if (12 == variableId) {
      setItem((AlarmClock) variable);
    }
    else if (6 == variableId) {
      setContext((AlarmClockListActivity.AlarmClockAdapter) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(@Nullable AlarmClock Item) {
    // Moves the observation in slot 0 to the new item and drops the old one, so changes on a row's
    // previous item stop marking this binding dirty.
    updateRegistration(0, Item);
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }
  public void setContext(@Nullable AlarmClockListActivity.AlarmClockAdapter Context) {
    this.mContext = Context;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        // Slot 0 is the only registered object, so every other slot reports no change.
        return onChangeItem((AlarmClock) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItem(AlarmClock Item, int fieldId) {
    // Id 0 sets the same bit as setItem, so every view reading the item refreshes.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 9) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 16) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 28) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 30) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 8) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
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
    AlarmClock Item = mItem;
    String tagAndWeeks = null;
    SpannableStringBuilder itemTimeSpan = null;
    boolean itemEnable = false;

    // 0xfd is every bit except 0x2, so replacing only the context recomputes nothing; the click
    // handler reads mContext when the click happens.
    if ((dirtyFlags & 0xfdL) != 0) {
      // 0x8d covers full refresh, item replaced and the bits for ids 9 and 16. Example: an id 16
      // change leaves 0x8, so 0x8 & 0x8d re-reads hour and minute while 0x8 & 0xb1 and 0x8 & 0xc1
      // are zero, leaving tv and sw alone.
      if ((dirtyFlags & 0x8dL) != 0) {
        int itemHour = 0;
        int itemMinute = 0;
        // With no item, hour and minute stay 0 and are still formatted.
        if (Item != null) {
          itemHour = Item.getHour();
          itemMinute = Item.getMinute();
        }
        itemTimeSpan = AlarmClock.get12fTimeSpan(itemHour, itemMinute);
      }
      // 0xb1 combines full refresh, item replaced and the bits for ids 28 and 30.
      if ((dirtyFlags & 0xb1L) != 0) {
        String itemTag = null;
        String itemWeeks = null;
        if (Item != null) {
          itemTag = Item.getTag();
          itemWeeks = Item.getWeeks();
        }
        tagAndWeeks = String.format("%1$s, %2$s", itemTag,
          AlarmClock.getWeekDesc(this.tv.getContext(), itemWeeks));
      }
      // 0xc1 covers full refresh, item replaced and id 8; a null item leaves itemEnable false, so
      // the switch shows unchecked.
      if ((dirtyFlags & 0xc1L) != 0 && Item != null) {
        itemEnable = Item.isEnable();
      }
    }
    if ((dirtyFlags & 0x8dL) != 0) {
      TextViewBindingAdapter.setText(this.mboundView1, itemTimeSpan);
    }
    if ((dirtyFlags & 0xc1L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.sw, itemEnable);
    }
    // Listeners are attached only on a full refresh, which the constructor forces; the inverse
    // listener, not a checked-change listener, receives switch changes.
    if ((dirtyFlags & 0x80L) != 0) {
      this.sw.setOnClickListener(mCallback1);
      CompoundButtonBindingAdapter.setListeners(this.sw, (CompoundButton.OnCheckedChangeListener)null, swCheckedAttrChanged);
    }
    if ((dirtyFlags & 0xb1L) != 0) {
      TextViewBindingAdapter.setText(this.tv, tagAndWeeks);
    }
  }

  /**
   * Reads the item and adapter at click time, so it uses whatever was last set; sourceId is not
   * checked, nothing happens while no adapter is set, and a null item is still passed on.
   */
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    // Item
    AlarmClock Item = mItem;
    // context
    AlarmClockListActivity.AlarmClockAdapter context = mContext;
    // context != null
    boolean contextJavaLangObjectNull = false;

    contextJavaLangObjectNull = (context) != (null);
    if (contextJavaLangObjectNull) {
      context.onItemSwitchClick(Item);
    }
  }
}
