/*
 * Defines the binding type for the item_alarm_clock_repeat layout, whose only bound variable is a
 * ChoiceItem and which exposes no view fields. The inflate and bind methods resolve that layout
 * and return this type; setItem is abstract, so storing the item and scheduling the update happen
 * in the subclass, and getItem returns whatever it last stored.
 */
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

import utils.objects.ChoiceItem;

public abstract class ItemAlarmClockRepeatBinding extends ViewDataBinding {
  /**
   * Current choice; the subclass observes it, so changes to its properties refresh the row.
   */
  @Bindable
  protected ChoiceItem mItem;

  /**
   * No view parameter: the single TextView is kept privately by the subclass.
   */
  protected ItemAlarmClockRepeatBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable ChoiceItem item);

  @Nullable
  public ChoiceItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ItemAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.item_alarm_clock_repeat, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given and nothing is attached, so the row gets no container layout parameters.
    return ViewDataBinding.<ItemAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.item_alarm_clock_repeat, null, false, component);
  }

  public static ItemAlarmClockRepeatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlarmClockRepeatBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout and narrows the result to this type.
    return (ItemAlarmClockRepeatBinding)bind(component, view, R.layout.item_alarm_clock_repeat);
  }
}
