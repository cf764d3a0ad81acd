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
 * Dirty bits: 0x1 item replaced, 0x2/0x4/0x8 item property ids 10 (icon), 29 (title), 27 (sub),
 * 0x10 context, 0x20 qrCodeClick, 0x40 full invalidation.
 */
public class ItemSettingHeaderBindingImpl extends ItemSettingHeaderBinding implements OnClickListener.Listener {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final ImageView mboundView1;
  @NonNull
  private final TextView mboundView2;
  @NonNull
  private final TextView mboundView3;
  @NonNull
  private final ImageView mboundView4;
  @Nullable
  private final View.OnClickListener mCallback2;
  // dirty flag
  private long mDirtyFlags = -1L;

  public ItemSettingHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five views: 0 root (clickable), 1 portrait, 2 name, 3 watch number, 4 QR-code button.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemSettingHeaderBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 observes the item.
    super(bindingComponent, root, 1
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (ImageView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (TextView) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (ImageView) bindings[4];
    this.mboundView4.setTag(null);
    setRootTag(root);
    // Source id 2 marks the header click.
    mCallback2 = new OnClickListener(this, 2);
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
    else if (23 == variableId) {
      setQrCodeClick((View.OnClickListener) variable);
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
    // Bit 0x10 appears in no mask: the context is read only when the header is clicked.
    this.mContext = Context;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  public void setQrCodeClick(@Nullable View.OnClickListener QrCodeClick) {
    this.mQrCodeClick = QrCodeClick;
    synchronized(this) {
      mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(23);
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
    else if (fieldId == 10) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 29) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 27) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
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
    View.OnClickListener qrCodeClick = mQrCodeClick;
    Drawable itemIcon = null;
    String itemTitle = null;
    String itemSub = null;

    // 0x4f is the item's bits and the full-rebind bit.
    if ((dirtyFlags & 0x4fL) != 0) {
      if (Item != null) {
        if ((dirtyFlags & 0x43L) != 0) {
          // read item.icon
          itemIcon = Item.getIcon();
        }
        if ((dirtyFlags & 0x45L) != 0) {
          // read item.title
          itemTitle = Item.getTitle();
        }
        if ((dirtyFlags & 0x49L) != 0) {
          // read item.sub
          itemSub = Item.getSub();
        }
      }
    }
    if ((dirtyFlags & 0x40L) != 0) {
      this.mboundView0.setOnClickListener(mCallback2);
    }
    if ((dirtyFlags & 0x43L) != 0) {
      ImageViewBindingAdapter.setImageDrawable(this.mboundView1, itemIcon);
    }
    if ((dirtyFlags & 0x45L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView2, itemTitle);
    }
    if ((dirtyFlags & 0x49L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView3, itemSub);
    }
    if ((dirtyFlags & 0x60L) != 0) {
      this.mboundView4.setOnClickListener(qrCodeClick);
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
