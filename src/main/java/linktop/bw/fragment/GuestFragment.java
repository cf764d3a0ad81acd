/*
 * Shows a screen with a single add-watch button. On tap it reads the "isNewLogin" preference; when
 * that is true it opens AddNewDeviceActivity, and otherwise it finishes the host activity.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.zendatro.jdkids.R;

import linktop.bw.activity.AddNewDeviceActivity;

import utils.common.SPUtils;

public class GuestFragment extends Fragment implements View.OnClickListener {

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public GuestFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentRoot = inflater.inflate(R.layout.fragment_guest,
                container, false);
        Button btnAddNewDevice = contentRoot.findViewById(R.id.btn_add_watch);
        btnAddNewDevice.setOnClickListener(this);
        return contentRoot;
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_watch:
                // The stored value is cast to Boolean, and the default false means a missing key
                // finishes the activity.
                Boolean isLogin = (Boolean) SPUtils.get(getContext(), "isNewLogin", false);
                if (isLogin) {
                    Intent intent = new Intent(getContext(), AddNewDeviceActivity.class);
                    startActivity(intent);
                } else {
                    getActivity().finish();
                }
                break;
        }
    }
}
