package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zendatro.jdkids.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import standin.camera.CameraFeed;
import utils.common.LogUtils;

/**
 * Scans a QR code with the camera. It shows each camera frame and tries to decode it; the first
 * code found ends the scan with RESULT_OK and the decoded text in the "result" extra. Back or
 * cancel ends it with RESULT_CANCELED. Frames are looked at every 200 ms while the screen is in
 * front.
 */
public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";
    private static final long FRAME_INTERVAL = 200;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private ImageView mPreview;
    private boolean mScanning;
    /** The last frame looked at and whether it held no code, so a still picture is decoded once. */
    private Bitmap mLastFrame;
    private boolean mLastFrameFailed;

    private final Runnable mScanFrame = new Runnable() {
        @Override
        public void run() {
            if (!mScanning) return;
            Bitmap frame = CameraFeed.currentPicture();
            if (frame != null && !(frame == mLastFrame && mLastFrameFailed)) {
                if (frame != mLastFrame) {
                    mPreview.setImageBitmap(frame);
                    mLastFrame = frame;
                }
                String text = decode(frame);
                if (text != null) {
                    onDecoded(text);
                    return;
                }
                mLastFrameFailed = true;
            }
            mHandler.postDelayed(this, FRAME_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        mPreview = findViewById(R.id.capture_preview);
        findViewById(R.id.capture_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        mReader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScanning = true;
        mHandler.post(mScanFrame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScanning = false;
        mHandler.removeCallbacks(mScanFrame);
    }

    private void onDecoded(String text) {
        LogUtils.i(TAG, "decoded: " + text);
        mScanning = false;
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The text of the QR code in the picture, or null when there is none to read.
     */
    private String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            Result result = mReader.decodeWithState(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            mReader.reset();
        }
    }
}
