package linktop.bw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zendatro.jdkids.R;

import utils.interfaces.OnBindListener;

/**
 * The QR tab of adding a device: one button that asks mListener to scan the watch's QR code
 * (onBindByQrCode); the listener starts the scanner and binds with what it reads. The host sets
 * mListener before showing the fragment.
 */
public class AddByQRCodeFragment extends BaseFragment implements View.OnClickListener {

    public OnBindListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_by_qrcode, container, false);
        view.findViewById(R.id.btn_scan_qrcode).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_scan_qrcode) {
            mListener.onBindByQrCode();
        }
    }
}
