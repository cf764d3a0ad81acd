/*
 * Renders text as a QR code bitmap with ZXing: each set module becomes an opaque black pixel and
 * every other pixel opaque white. One variant sizes the image by screen density. The other shrinks
 * a logo to 48 by 48, clips it to a circle with getRoundedCornerBitmap, and pastes it over the
 * centre of a code requested at 300 by 300.
 */
package utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class BarcodeImage {
    /**
     * Half the side of the centre logo in pixels; the logo is scaled to twice this, 48 by 48.
     */
    private static final int IMAGE_HALFWIDTH = 24;

    public static Bitmap bitmap(Context mContext, String content) {

        // Density is truncated to an int, so a density of 2.75 gives scale 2 and a 600 by 600
        // code.
        int scale = (int) mContext.getResources().getDisplayMetrics().density;

        try {
            QRCodeWriter qr = new QRCodeWriter();
            // Null or empty content returns null before any encoding.
            if (content == null || "".equals(content)) {
                return null;
            }
            if (content.length() < 1) {
                return null;
            }
            BitMatrix encode = qr.encode(content, BarcodeFormat.QR_CODE, 300 * scale, 300 * scale);// 转换之后的编码
            System.out.println("w:" + encode.getWidth() + "h:" + encode.getHeight());
            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            QRCodeWriter out = new QRCodeWriter();
            // The drawn matrix is encoded with a UTF-8 character-set hint, so non-ASCII content is
            // stored as UTF-8 bytes.
            BitMatrix bit = out.encode(content, BarcodeFormat.QR_CODE, 300 * scale, 300 * scale, hst);
            int[] pixels = new int[300 * scale * 300 * scale];
            for (int y = 0; y < 300 * scale; y++) {
                for (int x = 0; x < 300 * scale; x++) {
                    if (bit.get(x, y)) {
                        // Row-major index: with scale 2 the row width is 600, so pixel (10, 5)
                        // goes to 5 * 600 + 10 = 3010.
                        pixels[y * 300 * scale + x] = 0xff000000;
                    } else {
                        pixels[y * 300 * scale + x] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(300 * scale, 300 * scale, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, 300 * scale, 0, 0, 300 * scale, 300 * scale);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }


    public static Bitmap bitmap(String str, Bitmap bitmap) {
        Matrix m = new Matrix();
        // These scale factors map any logo size to 48 by 48; for example, a logo 96 pixels wide
        // gives sx = 0.5.
        float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap.getHeight();
        m.setScale(sx, sy);// 设置缩放比例
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        bitmap = getRoundedCornerBitmap(bitmap);
        Bitmap mBitmap = null;
        // 使用UTF-8编码
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, 300, 300, hst);
            // 生成二维码矩阵信息
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            // 定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] mPixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {

                    // Strict bounds keep a 47-pixel square around the centre. With width 300,
                    // halfW is 150 and x runs from 127 to 173, so the logo coordinate x - halfW +
                    // 24 runs from 1 to 47, inside the 48-pixel logo.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH &&
                            y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                        mPixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if (bitMatrix.get(x, y)) {
                            mPixels[y * width + x] = 0xff000000;
                        } else {
                            mPixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return mBitmap;
    }


    /**
     * 圆角图片
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // The output is a transparent ARGB bitmap of the same size, so pixels outside the rounded
        // shape stay clear.
        Bitmap roundCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // A corner radius of half the width turns a square, such as the 48 by 48 logo, into a
        // circle; the division is done in integers before widening to float.
        float roundPx = bitmap.getWidth() / 2;
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the logo's pixels only where the black rounded rectangle was drawn, which
        // clips the logo to that shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return roundCornerBitmap;
    }


}
