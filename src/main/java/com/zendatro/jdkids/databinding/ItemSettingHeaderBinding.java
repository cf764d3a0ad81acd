package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.SettingFragment;

import utils.objects.ListItem;

/**
 * Binding for R.layout.item_setting_header, the top of the settings screen: the child's portrait,
 * name and watch number from a ListItem, and a QR-code button. A click on the header goes to the
 * SettingFragment passed as context, a click on the QR code to qrCodeClick. It exposes no view
 * fields.
 */
public abstract class ItemSettingHeaderBinding extends ViewDataBinding {
  @Bindable
  protected ListItem mItem;

  /**
   * Typed as SettingFragment, not an Android Context.
   */
  @Bindable
  protected SettingFragment mContext;

  @Bindable
  protected View.OnClickListener mQrCodeClick;

  protected ItemSettingHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable ListItem item);

  @Nullable
  public ListItem getItem() {
    return mItem;
  }

  public abstract void setContext(@Nullable SettingFragment context);

  @Nullable
  public SettingFragment getContext() {
    return mContext;
  }

  public abstract void setQrCodeClick(@Nullable View.OnClickListener qrCodeClick);

  @Nullable
  public View.OnClickListener getQrCodeClick() {
    return mQrCodeClick;
  }

  @NonNull
  public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemSettingHeaderBinding>inflateInternal(inflater, R.layout.item_setting_header, root, attachToRoot, component);
  }

  @NonNull
  public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemSettingHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemSettingHeaderBinding>inflateInternal(inflater, R.layout.item_setting_header, null, false, component);
  }

  /**
   * The view must be the root of an item_setting_header layout.
   */
  public static ItemSettingHeaderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemSettingHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemSettingHeaderBinding)bind(component, view, R.layout.item_setting_header);
  }
}
