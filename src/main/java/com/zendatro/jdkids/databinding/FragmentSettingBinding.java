package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableList;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.SettingFragment;

import utils.objects.ListItem;

/**
 * Binding for R.layout.fragment_setting: the settings screen, made of an included header
 * (list[0]) and thirteen included rows (list[1] to list[13]). The alarm clock and school time rows
 * show only while pt80 is true, the power saving and power off rows only while bindDev is true.
 */
public abstract class FragmentSettingBinding extends ViewDataBinding {
  /**
   * Typed as SettingFragment, not an Android Context; every row passes its clicks to it.
   */
  @Bindable
  protected SettingFragment mContext;

  @Bindable
  protected View.OnClickListener mQrCodeClick;

  @Bindable
  protected ObservableBoolean mPt80;

  @Bindable
  protected ObservableBoolean mBindDev;

  /**
   * Observable, so rows added after the first bind still reach the screen.
   */
  @Bindable
  protected ObservableList<ListItem> mList;

  protected FragmentSettingBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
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

  public abstract void setPt80(@Nullable ObservableBoolean pt80);

  @Nullable
  public ObservableBoolean getPt80() {
    return mPt80;
  }

  public abstract void setBindDev(@Nullable ObservableBoolean bindDev);

  @Nullable
  public ObservableBoolean getBindDev() {
    return mBindDev;
  }

  public abstract void setList(@Nullable ObservableList<ListItem> list);

  @Nullable
  public ObservableList<ListItem> getList() {
    return mList;
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSettingBinding>inflateInternal(inflater, R.layout.fragment_setting, null, false, component);
  }

  /**
   * The view must be the root of a fragment_setting layout.
   */
  public static FragmentSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSettingBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSettingBinding)bind(component, view, R.layout.fragment_setting);
  }
}
