/*
 * Defines the binding type for the item_alarm_clock_ringtone layout, bound to one ChoiceItem and
 * exposing no view fields. Instances come from the inflate and bind methods, which resolve that
 * layout and return this type. setItem is left abstract for the subclass to store the item and
 * schedule the update, and getItem returns the last stored value.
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

public abstract class ItemAlarmClockRingtoneBinding extends ViewDataBinding {
  /**
   * Item last passed to the subclass's setItem; null until one is set.
   */
  @Bindable
  protected ChoiceItem mItem;

  /**
   * Takes no views, so every view of the layout stays with the subclass.
   */
  protected ItemAlarmClockRingtoneBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setItem(@Nullable ChoiceItem item);

  @Nullable
  public ChoiceItem getItem() {
    return mItem;
  }

  @NonNull
  public static ItemAlarmClockRingtoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; the four-argument form is deprecated.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockRingtoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot false means root only supplies layout parameters.
    return ViewDataBinding.<ItemAlarmClockRingtoneBinding>inflateInternal(inflater, R.layout.item_alarm_clock_ringtone, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAlarmClockRingtoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockRingtoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAlarmClockRingtoneBinding>inflateInternal(inflater, R.layout.item_alarm_clock_ringtone, null, false, component);
  }

  public static ItemAlarmClockRingtoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlarmClockRingtoneBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view by this layout's id and narrows the result to this type.
    return (ItemAlarmClockRingtoneBinding)bind(component, view, R.layout.item_alarm_clock_ringtone);
  }
}
