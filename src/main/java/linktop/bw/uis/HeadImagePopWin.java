package linktop.bw.uis;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zendatro.jdkids.R;

import java.io.IOException;
import java.io.InputStream;

import utils.common.LogUtils;

/**
 * Pop-up that lets the user take a head portrait with the camera or pick one from the gallery.
 * The activity given to the constructor starts the camera or gallery for a result and must pass
 * the result on to onImageResult (request code 1 camera, 2 gallery). The picture is cut to a
 * centred square of at most 300 pixels, shown in the view set by setShowView and kept for
 * getBitmap.
 */
public class HeadImagePopWin {
    private static final String TAG = "HeadImagePopWin";
    /** Camera: the camera app returns a small picture in the "data" extra. */
    private static final int REQUEST_CAMERA = 1;
    /** Gallery: the picked picture's uri comes back as the intent's data. */
    private static final int REQUEST_ALBUM = 2;
    private static final int MAX_SIZE = 300;

    private final Activity mActivity;
    private PopupWindow mPopupWindow;
    private View mLocationView;
    private ImageView mShowView;
    private Bitmap mBitmap;

    public HeadImagePopWin(Activity activity) {
        mActivity = activity;
    }

    /**
     * The view whose window the pop-up opens over; without one, the activity's own window.
     */
    public void setShowLocation(View view) {
        mLocationView = view;
    }

    /**
     * The view that shows the chosen picture; may be null.
     */
    public void setShowView(ImageView view) {
        mShowView = view;
    }

    /**
     * Builds the pop-up (camera, gallery, cancel) and shows it at the bottom of the screen.
     */
    public void setLayout() {
        View content = LayoutInflater.from(mActivity).inflate(R.layout.layout_choose_head, null);
        mPopupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        content.findViewById(R.id.babyhead_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        content.findViewById(R.id.babyhead_btn_choosephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                start(intent, REQUEST_ALBUM);
            }
        });
        content.findViewById(R.id.babyhead_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        View anchor = mLocationView != null ? mLocationView : mActivity.getWindow().getDecorView();
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void start(Intent intent, int requestCode) {
        try {
            mActivity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "no app for " + intent.getAction());
            ToastUtil.show(mActivity, "No app can provide a picture");
        }
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    /**
     * Takes the picture out of a successful camera or gallery result. Any other request code, or
     * a result without a picture, leaves getBitmap null.
     */
    public void onImageResult(int requestCode, Intent data) {
        mBitmap = null;
        Bitmap picture = null;
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    Bundle extras = data.getExtras();
                    Object thumb = extras == null ? null : extras.get("data");
                    if (thumb instanceof Bitmap) {
                        picture = (Bitmap) thumb;
                    }
                    break;
                case REQUEST_ALBUM:
                    picture = decodeUri(data.getData());
                    break;
            }
        }
        if (picture == null) {
            return;
        }
        mBitmap = toSquare(picture);
        if (mShowView != null) {
            mShowView.setImageBitmap(mBitmap);
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private Bitmap decodeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            // First pass reads only the size, so a large photo is decoded already scaled down.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = mActivity.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            int side = Math.min(bounds.outWidth, bounds.outHeight);
            options.inSampleSize = 1;
            while (side / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = mActivity.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            LogUtils.e(TAG, "cannot read " + uri + ": " + e);
            return null;
        }
    }

    /**
     * The centred square of the picture, scaled down to MAX_SIZE when larger.
     */
    private static Bitmap toSquare(Bitmap src) {
        int side = Math.min(src.getWidth(), src.getHeight());
        if (side <= 0) {
            return src;
        }
        int x = (src.getWidth() - side) / 2;
        int y = (src.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(src, x, y, side, side);
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        return square;
    }
}
