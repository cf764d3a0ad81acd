/*
 * Defines the binding type for the simple list layout, exposing its single CustomRecyclerView as
 * rv along with the adapter and item-click listener bound to it. The static inflate and bind
 * methods resolve R.layout.fragment_simple_list and return the binding typed as this class. The
 * setters are abstract, so storing a value and scheduling the view update happen in the subclass,
 * while the getters here just return the last value that subclass stored.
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
import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import linktop.bw.uis.CustomRecyclerView;

public abstract class FragmentSimpleListBinding extends ViewDataBinding {
  @NonNull
  public final CustomRecyclerView rv;

  /**
   * Last adapter passed to setAdapter; protected so the subclass can store it and read it back
   * when rebinding.
   */
  @Bindable
  protected RecyclerView.Adapter mAdapter;

  @Bindable
  protected CustomRecyclerView.RecyclerItemClickListener mItemClick;

  /**
   * The view is resolved by the caller and passed in, so rv is set once here and never reassigned.
   */
  protected FragmentSimpleListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CustomRecyclerView rv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rv = rv;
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
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and builds the binding; with attachToRoot false the root
    // only supplies layout parameters.
    return ViewDataBinding.<FragmentSimpleListBinding>inflateInternal(inflater, R.layout.fragment_simple_list, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSimpleListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the view gets no layout parameters from a container and is
    // attached nowhere.
    return ViewDataBinding.<FragmentSimpleListBinding>inflateInternal(inflater, R.layout.fragment_simple_list, null, false, component);
  }

  public static FragmentSimpleListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSimpleListBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSimpleListBinding)bind(component, view, R.layout.fragment_simple_list);
  }
}
