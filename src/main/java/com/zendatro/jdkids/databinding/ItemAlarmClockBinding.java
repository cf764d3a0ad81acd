/*
 * Defines the binding type for one alarm clock row, exposing a SwitchCompat sw and a TextView tv
 * plus two bound variables: the AlarmClock shown and an AlarmClockListActivity.AlarmClockAdapter
 * held in mContext. The inflate and bind methods resolve R.layout.item_alarm_clock and return this
 * type. The abstract setters are implemented by the subclass, which stores the value and schedules
 * a rebind, and the getters return what was stored.
 */
package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zendatro.jdkids.R;

import linktop.bw.activity.AlarmClockListActivity;

import utils.objects.AlarmClock;

public abstract class ItemAlarmClockBinding extends ViewDataBinding {
  @NonNull
  public final SwitchCompat sw;

  @NonNull
  public final TextView tv;

  /**
   * The row's alarm; the subclass also observes it, so property changes on the object reach the
   * views without calling setItem again.
   */
  @Bindable
  protected AlarmClock mItem;

  /**
   * Despite the name, this holds the list adapter; the switch click handler calls
   * onItemSwitchClick on it.
   */
  @Bindable
  protected AlarmClockListActivity.AlarmClockAdapter mContext;

  protected ItemAlarmClockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwitchCompat sw, TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sw = sw;
    this.tv = tv;
  }

  public abstract void setItem(@Nullable AlarmClock item);

  @Nullable
  public AlarmClock getItem() {
    return mItem;
  }

  public abstract void setContext(@Nullable AlarmClockListActivity.AlarmClockAdapter context);

  @Nullable
  public AlarmClockListActivity.AlarmClockAdapter getContext() {
    return mContext;
  }

  @NonNull
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only lends layout parameters and the row is not added to it.
    return ViewDataBinding.<ItemAlarmClockBinding>inflateInternal(inflater, R.layout.item_alarm_clock, root, attachToRoot, component);
  }

  @NonNull
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemAlarmClockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ItemAlarmClockBinding>inflateInternal(inflater, R.layout.item_alarm_clock, null, false, component);
  }

  public static ItemAlarmClockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAlarmClockBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from item_alarm_clock and narrows the result to this type.
    return (ItemAlarmClockBinding)bind(component, view, R.layout.item_alarm_clock);
  }
}
