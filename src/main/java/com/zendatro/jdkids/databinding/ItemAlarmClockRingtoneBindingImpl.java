package com.zendatro.jdkids.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendatro.jdkids.R;

import utils.objects.ChoiceItem;

/**
 * Dirty bits: 0x1 item replaced, 0x2 item property 5 (choice), 0x4 full invalidation. Shows the
 * ringtone name (dec) as text, with icon_chose at the end on the chosen row.
 */
public class ItemAlarmClockRingtoneBindingImpl extends ItemAlarmClockRingtoneBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final TextView mboundView0;

  private long mDirtyFlags = -1L;

  public ItemAlarmClockRingtoneBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Maps a single view, the root TextView, at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  private ItemAlarmClockRingtoneBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 observes the item, so property changes reach onChangeItem.
    super(bindingComponent, root, 1
        );
    this.mboundView0 = (TextView) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x4 falls in every mask below, so the first pass sets both text and drawable.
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
    if (12 == variableId) {
      setItem((ChoiceItem) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(@Nullable ChoiceItem Item) {
    // Registering first moves the observer off the previous item. A null item just unregisters.
    updateRegistration(0, Item);
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem((ChoiceItem) object, fieldId);
    }
    return false;
  }
  /**
   * Id 0 means the whole item changed. Id 5 sets 0x2, which refreshes only the drawable.
   */
  private boolean onChangeItem(ChoiceItem Item, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 5) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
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
    ChoiceItem Item = mItem;
    String javaLangStringItemDec = null;
    boolean itemIsChoice = false;
    Drawable javaLangObjectNullOrAndroidGraphicsDrawableDrawableItemIsChoiceViewGetContextGetDrawableRDrawableIconChose = null;

    if ((dirtyFlags & 0x7L) != 0) {

      // 0x5 leaves out 0x2, so a property-5 change alone does not re-read dec.
      if ((dirtyFlags & 0x5L) != 0) {

          // read Item.dec
          javaLangStringItemDec = ((Item) != null) ? (Item.dec) : (null);
      }

        // read Item.isChoice()
        itemIsChoice = ((Item) != null) ? (Item.isChoice()) : (false);
      if((dirtyFlags & 0x7L) != 0) {
        if(itemIsChoice) {
            dirtyFlags |= 0x10L;
        }
        else {
            dirtyFlags |= 0x8L;
        }
      }

        // read (Item.isChoice()) ? (icon_chose) : (null)
        javaLangObjectNullOrAndroidGraphicsDrawableDrawableItemIsChoiceViewGetContextGetDrawableRDrawableIconChose = ((itemIsChoice) ? (AppCompatResources.getDrawable(mboundView0.getContext(), R.drawable.icon_chose)) : (null));
    }
    // When not chosen the drawable is null, which clears the end icon.
    if ((dirtyFlags & 0x7L) != 0) {
      TextViewBindingAdapter.setDrawableEnd(this.mboundView0, javaLangObjectNullOrAndroidGraphicsDrawableDrawableItemIsChoiceViewGetContextGetDrawableRDrawableIconChose);
    }
    if ((dirtyFlags & 0x5L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView0, javaLangStringItemDec);
    }
  }
}
