package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.SettingFragment;

import utils.objects.ListItem;

/**
 * Dirty bits: 0x1 pt80, 0x2 bindDev, 0x4 list (replaced or changed), 0x8 context, 0x10
 * qrCodeClick, 0x20 full invalidation. The included header and rows keep their own flags; this
 * binding rebinds them through executeBindingsOn.
 */
public class FragmentSettingBindingImpl extends FragmentSettingBinding  {

  /**
   * The container at index 1 includes the header and the thirteen rows, at indexes 2 to 15.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    sIncludes.setIncludes(1,
        new String[] {"item_setting_header", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting", "item_setting"},
        new int[] {2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15},
        new int[] {R.layout.item_setting_header,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting,
            R.layout.item_setting});
  }

  @NonNull
  private final ScrollView mboundView0;
  @NonNull
  private final LinearLayout mboundView1;
  // list[0], header
  @Nullable
  private final ItemSettingHeaderBinding mboundView2;
  // list[1], guardian
  @Nullable
  private final ItemSettingBinding mboundView3;
  // list[2], contacts
  @Nullable
  private final ItemSettingBinding mboundView4;
  // list[3], log
  @Nullable
  private final ItemSettingBinding mboundView5;
  // list[4], device management
  @Nullable
  private final ItemSettingBinding mboundView6;
  // list[5], power saving
  @Nullable
  private final ItemSettingBinding mboundView7;
  // list[6], power off
  @Nullable
  private final ItemSettingBinding mboundView8;
  // list[7], alarm clock
  @Nullable
  private final ItemSettingBinding mboundView9;
  // list[8], school time
  @Nullable
  private final ItemSettingBinding mboundView10;
  // list[9], safe zone
  @Nullable
  private final ItemSettingBinding mboundView11;
  // list[10], search device
  @Nullable
  private final ItemSettingBinding mboundView12;
  // list[11], award
  @Nullable
  private final ItemSettingBinding mboundView13;
  // list[12], pedometer
  @Nullable
  private final ItemSettingBinding mboundView14;
  // list[13], business hall
  @Nullable
  private final ItemSettingBinding mboundView15;
  // dirty flag
  private long mDirtyFlags = -1L;

  public FragmentSettingBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private FragmentSettingBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Three local fields: slot 0 observes pt80, 1 bindDev, 2 the list.
    super(bindingComponent, root, 3
        );
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (ItemSettingHeaderBinding) bindings[2];
    setContainedBinding(this.mboundView2);
    this.mboundView3 = (ItemSettingBinding) bindings[3];
    setContainedBinding(this.mboundView3);
    this.mboundView4 = (ItemSettingBinding) bindings[4];
    setContainedBinding(this.mboundView4);
    this.mboundView5 = (ItemSettingBinding) bindings[5];
    setContainedBinding(this.mboundView5);
    this.mboundView6 = (ItemSettingBinding) bindings[6];
    setContainedBinding(this.mboundView6);
    this.mboundView7 = (ItemSettingBinding) bindings[7];
    setContainedBinding(this.mboundView7);
    this.mboundView8 = (ItemSettingBinding) bindings[8];
    setContainedBinding(this.mboundView8);
    this.mboundView9 = (ItemSettingBinding) bindings[9];
    setContainedBinding(this.mboundView9);
    this.mboundView10 = (ItemSettingBinding) bindings[10];
    setContainedBinding(this.mboundView10);
    this.mboundView11 = (ItemSettingBinding) bindings[11];
    setContainedBinding(this.mboundView11);
    this.mboundView12 = (ItemSettingBinding) bindings[12];
    setContainedBinding(this.mboundView12);
    this.mboundView13 = (ItemSettingBinding) bindings[13];
    setContainedBinding(this.mboundView13);
    this.mboundView14 = (ItemSettingBinding) bindings[14];
    setContainedBinding(this.mboundView14);
    this.mboundView15 = (ItemSettingBinding) bindings[15];
    setContainedBinding(this.mboundView15);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x20L;
    }
    mboundView2.invalidateAll();
    mboundView3.invalidateAll();
    mboundView4.invalidateAll();
    mboundView5.invalidateAll();
    mboundView6.invalidateAll();
    mboundView7.invalidateAll();
    mboundView8.invalidateAll();
    mboundView9.invalidateAll();
    mboundView10.invalidateAll();
    mboundView11.invalidateAll();
    mboundView12.invalidateAll();
    mboundView13.invalidateAll();
    mboundView14.invalidateAll();
    mboundView15.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (mboundView2.hasPendingBindings()) {
      return true;
    }
    if (mboundView3.hasPendingBindings()) {
      return true;
    }
    if (mboundView4.hasPendingBindings()) {
      return true;
    }
    if (mboundView5.hasPendingBindings()) {
      return true;
    }
    if (mboundView6.hasPendingBindings()) {
      return true;
    }
    if (mboundView7.hasPendingBindings()) {
      return true;
    }
    if (mboundView8.hasPendingBindings()) {
      return true;
    }
    if (mboundView9.hasPendingBindings()) {
      return true;
    }
    if (mboundView10.hasPendingBindings()) {
      return true;
    }
    if (mboundView11.hasPendingBindings()) {
      return true;
    }
    if (mboundView12.hasPendingBindings()) {
      return true;
    }
    if (mboundView13.hasPendingBindings()) {
      return true;
    }
    if (mboundView14.hasPendingBindings()) {
      return true;
    }
    if (mboundView15.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 6 context, 23 qrCodeClick, 22 pt80, 4 bindDev, 15 list
    if (6 == variableId) {
      setContext((SettingFragment) variable);
    }
    else if (23 == variableId) {
      setQrCodeClick((View.OnClickListener) variable);
    }
    else if (22 == variableId) {
      setPt80((ObservableBoolean) variable);
    }
    else if (4 == variableId) {
      setBindDev((ObservableBoolean) variable);
    }
    else if (15 == variableId) {
      setList((ObservableList<ListItem>) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setContext(@Nullable SettingFragment Context) {
    this.mContext = Context;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(6);
    super.requestRebind();
  }
  public void setQrCodeClick(@Nullable View.OnClickListener QrCodeClick) {
    this.mQrCodeClick = QrCodeClick;
    synchronized(this) {
      mDirtyFlags |= 0x10L;
    }
    notifyPropertyChanged(23);
    super.requestRebind();
  }
  public void setPt80(@Nullable ObservableBoolean Pt80) {
    updateRegistration(0, Pt80);
    this.mPt80 = Pt80;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(22);
    super.requestRebind();
  }
  public void setBindDev(@Nullable ObservableBoolean BindDev) {
    updateRegistration(1, BindDev);
    this.mBindDev = BindDev;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }
  public void setList(@Nullable ObservableList<ListItem> List) {
    updateRegistration(2, List);
    this.mList = List;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(15);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangePt80((ObservableBoolean) object, fieldId);
      case 1 :
        return onChangeBindDev((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangeList((ObservableList<ListItem>) object, fieldId);
    }
    return false;
  }
  private boolean onChangePt80(ObservableBoolean Pt80, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeBindDev(ObservableBoolean BindDev, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  /**
   * Any insert, removal or replacement reads as field 0, so every row re-reads its list entry.
   */
  private boolean onChangeList(ObservableList<ListItem> List, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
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
    SettingFragment context = mContext;
    View.OnClickListener qrCodeClick = mQrCodeClick;
    ObservableBoolean pt80 = mPt80;
    ObservableBoolean bindDev = mBindDev;
    ObservableList<ListItem> list = mList;
    boolean pt80Get = false;
    int pt80ViewVISIBLEViewGONE = 0;
    boolean bindDevGet = false;
    int bindDevViewVISIBLEViewGONE = 0;
    ListItem listGet0 = null;
    ListItem listGet1 = null;
    ListItem listGet2 = null;
    ListItem listGet3 = null;
    ListItem listGet4 = null;
    ListItem listGet5 = null;
    ListItem listGet6 = null;
    ListItem listGet7 = null;
    ListItem listGet8 = null;
    ListItem listGet9 = null;
    ListItem listGet10 = null;
    ListItem listGet11 = null;
    ListItem listGet12 = null;
    ListItem listGet13 = null;

    if ((dirtyFlags & 0x27L) != 0) {
      if ((dirtyFlags & 0x21L) != 0) {
        // read pt80.get() ? View.VISIBLE : View.GONE; a null pt80 hides the rows.
        if (pt80 != null) {
          pt80Get = pt80.get();
        }
        pt80ViewVISIBLEViewGONE = pt80Get ? View.VISIBLE : View.GONE;
      }
      if ((dirtyFlags & 0x22L) != 0) {
        // read bindDev.get() ? View.VISIBLE : View.GONE
        if (bindDev != null) {
          bindDevGet = bindDev.get();
        }
        bindDevViewVISIBLEViewGONE = bindDevGet ? View.VISIBLE : View.GONE;
      }
      if ((dirtyFlags & 0x24L) != 0) {
        // read list[0] .. list[13]; entries past the end of the list read as null.
        listGet0 = getFromList(list, 0);
        listGet1 = getFromList(list, 1);
        listGet2 = getFromList(list, 2);
        listGet3 = getFromList(list, 3);
        listGet4 = getFromList(list, 4);
        listGet5 = getFromList(list, 5);
        listGet6 = getFromList(list, 6);
        listGet7 = getFromList(list, 7);
        listGet8 = getFromList(list, 8);
        listGet9 = getFromList(list, 9);
        listGet10 = getFromList(list, 10);
        listGet11 = getFromList(list, 11);
        listGet12 = getFromList(list, 12);
        listGet13 = getFromList(list, 13);
      }
    }
    if ((dirtyFlags & 0x24L) != 0) {
      this.mboundView2.setItem(listGet0);
      this.mboundView3.setItem(listGet1);
      this.mboundView4.setItem(listGet2);
      this.mboundView5.setItem(listGet3);
      this.mboundView6.setItem(listGet4);
      this.mboundView7.setItem(listGet5);
      this.mboundView8.setItem(listGet6);
      this.mboundView9.setItem(listGet7);
      this.mboundView10.setItem(listGet8);
      this.mboundView11.setItem(listGet9);
      this.mboundView12.setItem(listGet10);
      this.mboundView13.setItem(listGet11);
      this.mboundView14.setItem(listGet12);
      this.mboundView15.setItem(listGet13);
    }
    if ((dirtyFlags & 0x28L) != 0) {
      this.mboundView2.setContext(context);
      this.mboundView3.setContext(context);
      this.mboundView4.setContext(context);
      this.mboundView5.setContext(context);
      this.mboundView6.setContext(context);
      this.mboundView7.setContext(context);
      this.mboundView8.setContext(context);
      this.mboundView9.setContext(context);
      this.mboundView10.setContext(context);
      this.mboundView11.setContext(context);
      this.mboundView12.setContext(context);
      this.mboundView13.setContext(context);
      this.mboundView14.setContext(context);
      this.mboundView15.setContext(context);
    }
    if ((dirtyFlags & 0x30L) != 0) {
      this.mboundView2.setQrCodeClick(qrCodeClick);
    }
    if ((dirtyFlags & 0x22L) != 0) {
      // power saving and power off
      this.mboundView7.getRoot().setVisibility(bindDevViewVISIBLEViewGONE);
      this.mboundView8.getRoot().setVisibility(bindDevViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x21L) != 0) {
      // alarm clock and school time
      this.mboundView9.getRoot().setVisibility(pt80ViewVISIBLEViewGONE);
      this.mboundView10.getRoot().setVisibility(pt80ViewVISIBLEViewGONE);
    }
    executeBindingsOn(mboundView2);
    executeBindingsOn(mboundView3);
    executeBindingsOn(mboundView4);
    executeBindingsOn(mboundView5);
    executeBindingsOn(mboundView6);
    executeBindingsOn(mboundView7);
    executeBindingsOn(mboundView8);
    executeBindingsOn(mboundView9);
    executeBindingsOn(mboundView10);
    executeBindingsOn(mboundView11);
    executeBindingsOn(mboundView12);
    executeBindingsOn(mboundView13);
    executeBindingsOn(mboundView14);
    executeBindingsOn(mboundView15);
  }
}
