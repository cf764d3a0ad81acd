// Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview.listener): given the
// inflated custom layout so the caller can find and wire its own views.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
