package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import utils.objects.AlarmClock;
import utils.objects.DisableClassBean;

/**
 * Dirty bits: 0x1 disableClass replaced, then its property ids 0x2 amChecked (2), 0x4
 * amTimePeriod (3), 0x8 pmChecked (20), 0x10 pmTimePeriod (21), 0x20 nightChecked (18), 0x40
 * nightTimePeriod (19), 0x80 repeat (24), and 0x100 full invalidation.
 */
public class ActivityDisableClassBindingImpl extends ActivityDisableClassBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final LinearLayout mboundView0;
  @NonNull
  private final TextView mboundView1;
  @NonNull
  private final SwitchCompat mboundView2;
  @NonNull
  private final TextView mboundView3;
  @NonNull
  private final SwitchCompat mboundView4;
  @NonNull
  private final TextView mboundView5;
  @NonNull
  private final SwitchCompat mboundView6;
  // Writes each switch back into the bean. A state the bean already holds is not written, so
  // showing a freshly loaded bean does not mark it changed.
  private InverseBindingListener mboundView2CheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // disableClass.amChecked
      boolean checked = mboundView2.isChecked();
      DisableClassBean disableClass = mDisableClass;
      if (disableClass != null && disableClass.isAmChecked() != checked) {
        disableClass.setAmChecked(checked);
      }
    }
  };
  private InverseBindingListener mboundView4CheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // disableClass.pmChecked
      boolean checked = mboundView4.isChecked();
      DisableClassBean disableClass = mDisableClass;
      if (disableClass != null && disableClass.isPmChecked() != checked) {
        disableClass.setPmChecked(checked);
      }
    }
  };
  private InverseBindingListener mboundView6CheckedAttrChanged = new InverseBindingListener() {
    @Override
    public void onChange() {
      // disableClass.nightChecked
      boolean checked = mboundView6.isChecked();
      DisableClassBean disableClass = mDisableClass;
      if (disableClass != null && disableClass.isNightChecked() != checked) {
        disableClass.setNightChecked(checked);
      }
    }
  };
  // dirty flag
  private long mDirtyFlags = -1L;

  public ActivityDisableClassBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Eight views: 0 root, 1/3/5 the morning, afternoon and night periods, 2/4/6 their switches,
    // 7 tv with the repeat days.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivityDisableClassBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field: slot 0 observes the bean.
    super(bindingComponent, root, 1
        , (TextView) bindings[7]
        );
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (TextView) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView2 = (SwitchCompat) bindings[2];
    this.mboundView2.setTag(null);
    this.mboundView3 = (TextView) bindings[3];
    this.mboundView3.setTag(null);
    this.mboundView4 = (SwitchCompat) bindings[4];
    this.mboundView4.setTag(null);
    this.mboundView5 = (TextView) bindings[5];
    this.mboundView5.setTag(null);
    this.mboundView6 = (SwitchCompat) bindings[6];
    this.mboundView6.setTag(null);
    this.tv.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 7 is the id of the "disableClass" variable
    if (7 == variableId) {
      setDisableClass((DisableClassBean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setDisableClass(@Nullable DisableClassBean DisableClass) {
    updateRegistration(0, DisableClass);
    this.mDisableClass = DisableClass;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(7);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onChangeDisableClass((DisableClassBean) object, fieldId);
    }
    return false;
  }
  private boolean onChangeDisableClass(DisableClassBean DisableClass, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == 2) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    else if (fieldId == 3) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == 20) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    else if (fieldId == 21) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    else if (fieldId == 18) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    else if (fieldId == 19) {
      synchronized(this) {
          mDirtyFlags |= 0x40L;
      }
      return true;
    }
    else if (fieldId == 24) {
      synchronized(this) {
          mDirtyFlags |= 0x80L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    DisableClassBean DisableClass = mDisableClass;
    boolean disableClassAmChecked = false;
    String disableClassAmTimePeriod = null;
    boolean disableClassPmChecked = false;
    String disableClassPmTimePeriod = null;
    boolean disableClassNightChecked = false;
    String disableClassNightTimePeriod = null;
    String repeatDesc = null;

    // 0x1ff is every bit: each one feeds some view.
    if ((dirtyFlags & 0x1ffL) != 0) {
      if (DisableClass != null) {
        if ((dirtyFlags & 0x103L) != 0) {
          // read disableClass.amChecked
          disableClassAmChecked = DisableClass.isAmChecked();
        }
        if ((dirtyFlags & 0x105L) != 0) {
          // read disableClass.amTimePeriod
          disableClassAmTimePeriod = DisableClass.getAmTimePeriod();
        }
        if ((dirtyFlags & 0x109L) != 0) {
          // read disableClass.pmChecked
          disableClassPmChecked = DisableClass.isPmChecked();
        }
        if ((dirtyFlags & 0x111L) != 0) {
          // read disableClass.pmTimePeriod
          disableClassPmTimePeriod = DisableClass.getPmTimePeriod();
        }
        if ((dirtyFlags & 0x121L) != 0) {
          // read disableClass.nightChecked
          disableClassNightChecked = DisableClass.isNightChecked();
        }
        if ((dirtyFlags & 0x141L) != 0) {
          // read disableClass.nightTimePeriod
          disableClassNightTimePeriod = DisableClass.getNightTimePeriod();
        }
      }
      if ((dirtyFlags & 0x181L) != 0) {
        String disableClassRepeat = (DisableClass != null) ? DisableClass.getRepeat() : null;
        // read disableClass.repeat == null ? "" : AlarmClock.getWeekDesc(tv.getContext(),
        // disableClass.repeat); getWeekDesc does not take null.
        repeatDesc = (disableClassRepeat == null) ? ""
            : AlarmClock.getWeekDesc(this.tv.getContext(), disableClassRepeat);
      }
    }
    if ((dirtyFlags & 0x105L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView1, disableClassAmTimePeriod);
    }
    if ((dirtyFlags & 0x103L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.mboundView2, disableClassAmChecked);
    }
    if ((dirtyFlags & 0x111L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView3, disableClassPmTimePeriod);
    }
    if ((dirtyFlags & 0x109L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.mboundView4, disableClassPmChecked);
    }
    if ((dirtyFlags & 0x141L) != 0) {
      TextViewBindingAdapter.setText(this.mboundView5, disableClassNightTimePeriod);
    }
    if ((dirtyFlags & 0x121L) != 0) {
      CompoundButtonBindingAdapter.setChecked(this.mboundView6, disableClassNightChecked);
    }
    // The listeners go on once, after the first states are set.
    if ((dirtyFlags & 0x100L) != 0) {
      CompoundButtonBindingAdapter.setListeners(this.mboundView2, (CompoundButton.OnCheckedChangeListener)null, mboundView2CheckedAttrChanged);
      CompoundButtonBindingAdapter.setListeners(this.mboundView4, (CompoundButton.OnCheckedChangeListener)null, mboundView4CheckedAttrChanged);
      CompoundButtonBindingAdapter.setListeners(this.mboundView6, (CompoundButton.OnCheckedChangeListener)null, mboundView6CheckedAttrChanged);
    }
    if ((dirtyFlags & 0x181L) != 0) {
      TextViewBindingAdapter.setText(this.tv, repeatDesc);
    }
  }
}
