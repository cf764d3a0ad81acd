/*
 * Declares the typed binding for the alarm clock list layout. It exposes the swipe refresh
 * container srl and holds four bindable values for the layout to pass to its views: an empty-state
 * flag, a RecyclerView adapter, and item click and long click listeners. A subclass implements the
 * four setters, and the getters return the stored fields, which are null until set. All static
 * inflate and bind methods use R.layout.activity_alarm_clock_list and differ only in parent
 * handling and binding component.
 */
package com.zendatro.jdkids.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import linktop.bw.uis.CustomRecyclerView;
import linktop.bw.uis.MySwipeRefreshLayout;

public abstract class ActivityAlarmClockListBinding extends ViewDataBinding {
  @NonNull
  public final MySwipeRefreshLayout srl;

  @Bindable
  protected ObservableBoolean mIsEmpty;

  @Bindable
  protected CustomRecyclerView.RecyclerItemLongClickListener mItemLongClick;

  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  /**
   * The subclass passes one local field, used to observe mIsEmpty.
   */
  protected ActivityAlarmClockListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MySwipeRefreshLayout srl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.srl = srl;
  }

  public abstract void setIsEmpty(@Nullable ObservableBoolean IsEmpty);

  @Nullable
  public ObservableBoolean getIsEmpty() {
    return mIsEmpty;
  }

  public abstract void setItemLongClick(@Nullable CustomRecyclerView.RecyclerItemLongClickListener ItemLongClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemLongClickListener getItemLongClick() {
    return mItemLongClick;
  }

  public abstract void setAdapter(@Nullable RecyclerView.Adapter Adapter);

  @Nullable
  public RecyclerView.Adapter getAdapter() {
    return mAdapter;
  }

  public abstract void setItemClick(@Nullable CustomRecyclerView.RecyclerItemClickListener ItemClick);

  @Nullable
  public CustomRecyclerView.RecyclerItemClickListener getItemClick() {
    return mItemClick;
  }

  @NonNull
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which stays null unless DataBindingUtil.setDefaultComponent was
    // called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root, so root must then be non-null.
    return ViewDataBinding.<ActivityAlarmClockListBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_list, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is left detached and gets no layout params from a
    // parent.
    return ViewDataBinding.<ActivityAlarmClockListBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_list, null, false, component);
  }

  @NonNull
  public static ActivityAlarmClockListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockListBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds or creates the binding for view as this layout; the cast relies on that layout id
    // mapping to this binding class.
    return (ActivityAlarmClockListBinding)bind(component, view, R.layout.activity_alarm_clock_list);
  }
}
