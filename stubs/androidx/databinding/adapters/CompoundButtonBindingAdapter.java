// Stands in for androidx.databinding.adapters.CompoundButtonBindingAdapter of the data-binding
// adapters library (not served here).
package androidx.databinding.adapters;

import android.widget.CompoundButton;

import androidx.databinding.InverseBindingListener;

/**
 * Static adapters the generated bindings call for CompoundButton (checkbox, switch) attributes.
 */
public class CompoundButtonBindingAdapter {

    /**
     * android:checked. Sets the state only when it differs, so no checked-change callback fires
     * for a value the button already shows.
     */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }

    /**
     * android:onCheckedChanged together with the two-way android:checkedAttrChanged: on each
     * change the listener (if any) runs first, then attrChange writes the new state back.
     */
    public static void setListeners(CompoundButton view,
                                    final CompoundButton.OnCheckedChangeListener listener,
                                    final InverseBindingListener attrChange) {
        if (attrChange == null) {
            view.setOnCheckedChangeListener(listener);
        } else {
            view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChanged(buttonView, isChecked);
                    }
                    attrChange.onChange();
                }
            });
        }
    }
}
