package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import linktop.bw.uis.CustomRecyclerView;

/**
 * Binding for R.layout.layout_alarm_clock_repeat, the list shown inside the repeat and ringtone
 * dialogs. Its only view is the root list, so no view fields are exposed, only the adapter and the
 * item-click listener.
 */
public abstract class LayoutAlarmClockRepeatBinding extends ViewDataBinding {
  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  protected LayoutAlarmClockRepeatBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAdapter(@Nullable RecyclerView.Adapter adapter);

  @Nullable
  public RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  public abstract void setItemClick(
      @Nullable CustomRecyclerView.RecyclerItemClickListener itemClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemClickListener getItemClick() {
    return mItemClick;
  }

  @NonNull
  public static LayoutAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.layout_alarm_clock_repeat, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutAlarmClockRepeatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutAlarmClockRepeatBinding>inflateInternal(inflater, R.layout.layout_alarm_clock_repeat, null, false, component);
  }

  /**
   * The view must be the root of a layout_alarm_clock_repeat layout.
   */
  public static LayoutAlarmClockRepeatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAlarmClockRepeatBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutAlarmClockRepeatBinding)bind(component, view, R.layout.layout_alarm_clock_repeat);
  }
}
