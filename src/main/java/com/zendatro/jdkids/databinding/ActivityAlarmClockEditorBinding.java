/*
 * Declares the typed binding for the alarm clock editor layout. It exposes the one view with an
 * id, tv, and holds the AlarmClock model that the layout's expressions read. Every static inflate
 * and bind entry point ends in ViewDataBinding with R.layout.activity_alarm_clock_editor. A
 * subclass implements setModel to store the model in mModel, which getModel then returns.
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

import utils.objects.AlarmClock;

public abstract class ActivityAlarmClockEditorBinding extends ViewDataBinding {
  @NonNull
  public final TextView tv;

  @Bindable
  protected AlarmClock mModel;

  /**
   * _localFieldCount is how many observable slots the base class tracks; the subclass passes 1,
   * for the model.
   */
  protected ActivityAlarmClockEditorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tv = tv;
  }

  public abstract void setModel(@Nullable AlarmClock model);

  @Nullable
  public AlarmClock getModel() {
    return mModel;
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which stays null unless DataBindingUtil.setDefaultComponent was
    // called.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root, so root must then be non-null.
    return ViewDataBinding.<ActivityAlarmClockEditorBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_editor, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view is left detached and gets no layout params from a
    // parent.
    return ViewDataBinding.<ActivityAlarmClockEditorBinding>inflateInternal(inflater, R.layout.activity_alarm_clock_editor, null, false, component);
  }

  @NonNull
  public static ActivityAlarmClockEditorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAlarmClockEditorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Finds or creates the binding for view as this layout; the cast relies on that layout id
    // mapping to this binding class.
    return (ActivityAlarmClockEditorBinding)bind(component, view, R.layout.activity_alarm_clock_editor);
  }
}
