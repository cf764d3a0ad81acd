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

import utils.objects.ListItem;

/**
 * Binding for R.layout.item_more, a row of the "more" list: icon and title of a ListItem, with a
 * spacer above it when the item asks for one. It exposes no view fields, only the item.
 */
public abstract class ItemMoreBinding extends ViewDataBinding {
  @Bindable
  protected ListItem mItem;

  protected ItemMoreBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable ListItem item);

  @Nullable
  public ListItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemMoreBinding>inflateInternal(inflater, R.layout.item_more, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemMoreBinding>inflateInternal(inflater, R.layout.item_more, null, false, component);
  }

  /**
   * The view must be the root of an item_more layout.
   */
  public static ItemMoreBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMoreBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemMoreBinding)bind(component, view, R.layout.item_more);
  }
}
