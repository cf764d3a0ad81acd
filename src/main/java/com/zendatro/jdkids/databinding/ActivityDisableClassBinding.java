/*
 * Declares the typed binding for the disable class layout. It exposes the TextView tv and holds a
 * DisableClassBean for the layout's expressions; a subclass's setDisableClass sets it and
 * getDisableClass returns it. All static inflate and bind methods use
 * R.layout.activity_disable_class and differ only in parent handling and binding component.
 */
package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import utils.objects.DisableClassBean;

public abstract class ActivityDisableClassBinding extends ViewDataBinding {
  @NonNull
  public final TextView tv;

  @Bindable
  protected DisableClassBean mDisableClass;

  /**
   * _localFieldCount is how many observable slots the base class tracks for this layout.
   */
  protected ActivityDisableClassBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tv = tv;
  }

  public abstract void setDisableClass(@Nullable DisableClassBean DisableClass);

  @Nullable
  public DisableClassBean getDisableClass() {
    return mDisableClass;
  }

  @NonNull
  public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which stays null unless DataBindingUtil.setDefaultComponent was
    // called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root, so root must then be non-null.
    return ViewDataBinding.<ActivityDisableClassBinding>inflateInternal(inflater, R.layout.activity_disable_class, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDisableClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is left detached and gets no layout params from a
    // parent.
    return ViewDataBinding.<ActivityDisableClassBinding>inflateInternal(inflater, R.layout.activity_disable_class, null, false, component);
  }

  @NonNull
  public static ActivityDisableClassBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityDisableClassBinding bind(@NonNull View view, @Nullable Object component) {
    // Finds or creates the binding for view as this layout; the cast relies on that layout id
    // mapping to this binding class.
    return (ActivityDisableClassBinding)bind(component, view, R.layout.activity_disable_class);
  }
}
