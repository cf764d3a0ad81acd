// Stand-in for Android-PickerView's OnOptionsSelectListener (com.bigkoo.pickerview.listener),
// which no registry serves: told which option was chosen when the picker returns its data.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
