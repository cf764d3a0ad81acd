package com.zendatro.jdkids.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendatro.jdkids.generated.callback.OnClickListener;

import linktop.bw.fragment.SettingFragment;

import utils.objects.ListItem;

/**
 * Dirty bits: 0x1 item replaced, 0x2/0x4/0x8/0x10 item property ids 26 (showSpace), 10 (icon), 29
 * (title), 27 (sub), 0x20 context, 0x40 full invalidation.
 */
public class ItemSettingBindingImpl extends ItemSettingBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final View mboundView1;
  @NonNull
  private final LinearLayout mboundView2;
  @NonNull
  private final ImageView mboundView3;
  @NonNull
  private final TextView mboundView4;
  @NonNull
  private final TextView mboundView5;
  @Nullable
  private final View.OnClickListener mCallback3;
  // dirty flag
  private long mDirtyFlags = -1L;

  public ItemSettingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Six views: 0 root, 1 spacer, 2 the clickable row, 3 icon, 4 title, 5 sub text.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private ItemSettingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 observes the item.
    super(bindingComponent, root, 1
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (View) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (LinearLayout) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (ImageView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (TextView) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (TextView) bindings[5];
    this.mboundView5.setTag(null);
    setRootTag(root);
    // Source id 3 marks the row click.
    mCallback3 = new OnClickListener(this, 3);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x40L;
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
      setItem((ListItem) variable);
    }
    else if (6 == variableId) {
      setContext((SettingFragment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setItem(@Nullable ListItem Item) {
    updateRegistration(0, Item);
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(12);
    super.requestRebind();
  }
  public void setContext(@Nullable SettingFragment Context) {
    // Bit 0x20 appears in no mask: the context is read only when the row is clicked.
    this.mContext = Context;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeItem((ListItem) object, fieldId);
    }
    return false;
  }
  private boolean onChangeItem(ListItem Item, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 26) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 10) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 29) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 27) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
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
    ListItem Item = mItem;
    int itemShowSpaceViewVISIBLEViewGONE = 0;
    Drawable itemIcon = null;
    String itemTitle = null;
    String itemSub = null;

    // 0x5f is every bit but the context's.
    if ((dirtyFlags & 0x5fL) != 0) {
      if ((dirtyFlags & 0x43L) != 0) {
        // read item.showSpace ? View.VISIBLE : View.GONE; a null item shows no spacer.
        boolean itemShowSpace = (Item != null) && Item.isShowSpace();
        itemShowSpaceViewVISIBLEViewGONE = itemShowSpace ? View.VISIBLE : View.GONE;
      }
      if (Item != null) {
        if ((dirtyFlags & 0x45L) != 0) {
          // read item.icon
          itemIcon = Item.getIcon();
        }
        if ((dirtyFlags & 0x49L) != 0) {
          // read item.title
          itemTitle = Item.getTitle();
        }
        if ((dirtyFlags & 0x51L) != 0) {
          // read item.sub
          itemSub = Item.getSub();
        }
      }
    }
    if ((dirtyFlags & 0x43L) != 0) {
      this.mboundView1.setVisibility(itemShowSpaceViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x40L) != 0) {
      this.mboundView2.setOnClickListener(mCallback3);
    }
    if ((dirtyFlags & 0x45L) != 0) {
      ImageViewBindingAdapter.setImageDrawable(this.mboundView3, itemIcon);
    }
    if ((dirtyFlags & 0x49L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView4, itemTitle);
    }
    if ((dirtyFlags & 0x51L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView5, itemSub);
    }
  }

  /**
   * {@code () -> context.onItemClick(item)}; dropped while context is null.
   */
  public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
    // item
    ListItem item = mItem;
    // context
    SettingFragment context = mContext;
    // context != null
    boolean contextJavaLangObjectNull = false;

    contextJavaLangObjectNull = (context) != (null);
    if (contextJavaLangObjectNull) {
      context.onItemClick(item);
    }
  }
}
