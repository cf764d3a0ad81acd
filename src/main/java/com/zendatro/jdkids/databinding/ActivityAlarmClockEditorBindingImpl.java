/*
 * Implements the editor binding by recording which parts of the AlarmClock changed in a bit mask
 * and rewriting only the affected TextViews on the next binding pass. setModel, and property
 * change callbacks from the observed model, set bits in mDirtyFlags and request a rebind.
 * executeBindings takes and clears the mask under the lock, reads the model and sets four texts:
 * tag, 12-hour time, week description and ringtone label. Bit 0x1 means a new model, 0x2 to 0x20
 * one property each, and 0x40 a full invalidation.
 */
package com.zendatro.jdkids.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zendatro.jdkids.R;

public class ActivityAlarmClockEditorBindingImpl extends ActivityAlarmClockEditorBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;

    public ActivityAlarmClockEditorBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's five bound views into an array indexed by binding tag; no included
        // layouts or id-only views are declared, so both tables are null.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityAlarmClockEditorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Registers one local field slot, slot 0, for observing the model; bindings[3] is the tv
        // view.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags used to locate the views during mapping.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.tv.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first pass fills every text.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because 0x40 alone is part of every mask in
                // executeBindings.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including the initial all-ones value, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 17 is the id of the "model" variable
        if (17 == variableId) {
            // Other ids return false so the caller knows the variable is not part of this layout;
            // a value for 17 that is not an AlarmClock throws ClassCastException.
            setModel((utils.objects.AlarmClock) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setModel(@Nullable utils.objects.AlarmClock Model) {
        // Moves the slot-0 observer from the old model to Model, so later property changes on the
        // new model reach onFieldChange; passing null stops observation.
        updateRegistration(0, Model);
        this.mModel = Model;
        synchronized(this) {
            // 0x1 is part of every mask, so a new model refreshes all four texts.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on this binding that the model variable (id 17) changed.
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the model registered in setModel; no other slot exists here.
                return onChangeModel((utils.objects.AlarmClock) object, fieldId);
        }
        return false;
    }
    // field ids: 0 = all, 28 = tag, 9 = hour, 16 = minute, 30 = weeks, 25 = ringtone
    private boolean onChangeModel(utils.objects.AlarmClock Model, int fieldId) {
        // Field id 0 means every property changed, so it gets the same bit as a new model. For
        // example, a minute change (16) sets 0x8, which only mask 0x4d contains, so only the time
        // text is redone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 28) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 30) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Returning false for unknown field ids means the base class requests no rebind for them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a change that arrives during the pass sets
            // fresh bits for a later pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once for the whole pass; a null model leaves the strings null and the numbers zero.
        utils.objects.AlarmClock model = mModel;
        java.lang.String modelWeeks = null;
        java.lang.String modelGet12fTimeHourMinute = null;
        java.lang.String modelTag = null;
        java.lang.String modelGetWeekDescTvContextModelWeeks = null;
        java.lang.String ringtoneText = null;
        int modelRingtonePlus1 = 0;
        int modelMinute = 0;
        int modelHour = 0;

        // Each inner mask is 0x1 plus 0x40 plus the property bits its text reads: 0x43 adds tag,
        // 0x4d hour and minute, 0x51 weeks, 0x61 ringtone.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x43L) != 0) {
                    if (model != null) {
                        // read model.tag
                        modelTag = model.getTag();
                    }
            }
            // Hour and minute feed one text, so a change to either rebuilds it; a null model
            // formats hour 0 and minute 0.
            if ((dirtyFlags & 0x4dL) != 0) {


                    if (model != null) {
                        // read model.hour
                        modelHour = model.getHour();
                        // read model.minute
                        modelMinute = model.getMinute();
                    }


                    // read AlarmClock.get12fTime(model.hour, model.minute)
                    modelGet12fTimeHourMinute = utils.objects.AlarmClock.get12fTime(modelHour, modelMinute);
            }
            // getWeekDesc gets tv's Context for resources; a null model passes null weeks.
            if ((dirtyFlags & 0x51L) != 0) {


                    if (model != null) {
                        // read model.weeks
                        modelWeeks = model.getWeeks();
                    }


                    // read AlarmClock.getWeekDesc(tv.getContext(), model.weeks)
                    modelGetWeekDescTvContextModelWeeks = utils.objects.AlarmClock.getWeekDesc(tv.getContext(), modelWeeks);
            }
            // The stored ringtone is shown one higher: a stored 0 is formatted into ringtone_x as
            // 1, and a null model also gives 1.
            if ((dirtyFlags & 0x61L) != 0) {


                    if (model != null) {
                        // read model.ringtone
                        modelRingtonePlus1 = model.getRingtone();
                    }
                    // read model.ringtone + 1
                    modelRingtonePlus1 = modelRingtonePlus1 + 1;

                    // read String.format(@string/ringtone_x, model.ringtone + 1)
                    ringtoneText = java.lang.String.format(mboundView4.getResources().getString(R.string.ringtone_x), modelRingtonePlus1);
            }
        }
        // Views are written only after all values are computed, each under the same mask that
        // produced its value.
        if ((dirtyFlags & 0x43L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView1, modelTag);
        }
        if ((dirtyFlags & 0x4dL) != 0) {

            TextViewBindingAdapter.setText(this.mboundView2, modelGet12fTimeHourMinute);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            TextViewBindingAdapter.setText(this.mboundView4, ringtoneText);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            TextViewBindingAdapter.setText(this.tv, modelGetWeekDescTvContextModelWeeks);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

}
