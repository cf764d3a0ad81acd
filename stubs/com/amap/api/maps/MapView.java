// Stand-in for the AMap SDK's MapView (com.amap.api.maps), which no registry serves. A plain
// View that owns one AMap. It draws what is on the map (circles, lines, markers, the shown info
// window, the my-location dot) on a plain background, placed by a Web-Mercator projection around
// the camera, with no tiles. A tap becomes onInfoWindowClick, onMarkerClick or onMapClick.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;

public class MapView extends View {
    private static final String STATE_CAMERA = "standin.amap.camera";
    private static final int BACKGROUND = 0xFFE8EEE4;
    private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (saved != null && saved.length == 3) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(saved[0], saved[1]), (float) saved[2]));
        }
    }

    public void onResume() {
        invalidate();
    }

    /** Nothing to pause: this map loads no tiles. */
    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA,
                new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    /** Deactivates the map's LocationSource and empties the map. */
    public void onDestroy() {
        map.destroy();
    }

    // ---- projection ----

    private double worldSize(CameraPosition camera) {
        return 256.0 * density * Math.pow(2, camera.zoom);
    }

    private static double mercatorX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercatorY(double lat) {
        double clamped = Math.max(-85.05, Math.min(85.05, lat));
        double s = Math.sin(Math.toRadians(clamped));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point, CameraPosition camera) {
        double size = worldSize(camera);
        float x = (float) ((mercatorX(point.longitude) - mercatorX(camera.target.longitude)) * size + getWidth() / 2.0);
        float y = (float) ((mercatorY(point.latitude) - mercatorY(camera.target.latitude)) * size + getHeight() / 2.0);
        return new PointF(x, y);
    }

    private LatLng fromScreen(float x, float y, CameraPosition camera) {
        double size = worldSize(camera);
        double mx = mercatorX(camera.target.longitude) + (x - getWidth() / 2.0) / size;
        double my = mercatorY(camera.target.latitude) + (y - getHeight() / 2.0) / size;
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    private float metresToPixels(double metres, double lat, CameraPosition camera) {
        double metresPerPixel = EARTH_CIRCUMFERENCE_M * Math.cos(Math.toRadians(lat)) / worldSize(camera);
        return (float) (metres / metresPerPixel);
    }

    // ---- drawing ----

    private Drawable drawableOf(BitmapDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        Bitmap bitmap = descriptor.getBitmap();
        if (bitmap != null) {
            return new BitmapDrawable(getResources(), bitmap);
        }
        if (descriptor.getResId() != 0) {
            try {
                return getContext().getDrawable(descriptor.getResId());
            } catch (RuntimeException notFound) {
                return null;
            }
        }
        return null;
    }

    /** Where a marker's icon lies on screen. */
    private Rect iconBounds(MarkerOptions options, Drawable icon, PointF at) {
        int fallback = (int) (24 * density);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        int left = Math.round(at.x - options.getAnchorU() * w);
        int top = Math.round(at.y - options.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    /** Where a marker's shown info window lies on screen: centred above its icon. */
    private RectF infoWindowBounds(Marker marker, Rect icon) {
        View window = marker.getInfoWindow();
        float w;
        float h;
        if (window != null) {
            window.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            w = window.getMeasuredWidth();
            h = window.getMeasuredHeight();
        } else {
            String text = infoText(marker);
            if (text == null) {
                return null;
            }
            paint.setTextSize(14 * density);
            w = paint.measureText(text) + 16 * density;
            h = 28 * density;
        }
        return new RectF(icon.centerX() - w / 2, icon.top - h, icon.centerX() + w / 2, icon.top);
    }

    private static String infoText(Marker marker) {
        String title = marker.getOptions().getTitle();
        String snippet = marker.getOptions().getSnippet();
        String text = TextUtils.isEmpty(title) ? snippet : TextUtils.isEmpty(snippet) ? title : title + "  " + snippet;
        return TextUtils.isEmpty(text) ? null : text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        CameraPosition camera = map.getCameraPosition();
        for (Object shape : map.getShapes()) {
            if (shape instanceof Circle) {
                drawCircle(canvas, (Circle) shape, camera);
            } else if (shape instanceof Polyline) {
                drawPolyline(canvas, ((Polyline) shape).getOptions(), camera);
            }
        }
        List<Marker> markers = map.getMapScreenMarkers();
        for (Marker marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Drawable icon = drawableOf(marker.getOptions().getIcon());
            Rect bounds = iconBounds(marker.getOptions(), icon, toScreen(marker.getPosition(), camera));
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFD03030);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), bounds.width() / 3f, paint);
            }
        }
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && marker.getPosition() != null) {
                drawInfoWindow(canvas, marker, camera);
            }
        }
        drawMyLocation(canvas, camera);
    }

    private void drawCircle(Canvas canvas, Circle circle, CameraPosition camera) {
        CircleOptions options = circle.getOptions();
        if (!circle.isVisible() || options.getCenter() == null) {
            return;
        }
        PointF c = toScreen(options.getCenter(), camera);
        float r = metresToPixels(options.getRadius(), options.getCenter().latitude, camera);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(options.getFillColor());
        canvas.drawCircle(c.x, c.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.getStrokeWidth());
        paint.setColor(options.getStrokeColor());
        canvas.drawCircle(c.x, c.y, r, paint);
    }

    private void drawPolyline(Canvas canvas, PolylineOptions options, CameraPosition camera) {
        List<LatLng> points = options.getPoints();
        if (!options.isVisible() || points.size() < 2) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(options.getWidth());
        paint.setColor(options.getColor());
        PointF last = toScreen(points.get(0), camera);
        for (int i = 1; i < points.size(); i++) {
            PointF next = toScreen(points.get(i), camera);
            canvas.drawLine(last.x, last.y, next.x, next.y, paint);
            last = next;
        }
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, CameraPosition camera) {
        Drawable icon = drawableOf(marker.getOptions().getIcon());
        RectF box = infoWindowBounds(marker, iconBounds(marker.getOptions(), icon, toScreen(marker.getPosition(), camera)));
        if (box == null) {
            return;
        }
        View window = marker.getInfoWindow();
        if (window != null) {
            window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
            int save = canvas.save();
            canvas.translate(box.left, box.top);
            window.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            canvas.drawRect(box, paint);
            paint.setColor(0xFF202020);
            paint.setTextSize(14 * density);
            canvas.drawText(infoText(marker), box.left + 8 * density, box.bottom - 9 * density, paint);
        }
    }

    private void drawMyLocation(Canvas canvas, CameraPosition camera) {
        Location location = map.getMyLocation();
        if (location == null) {
            return;
        }
        PointF at = toScreen(new LatLng(location.getLatitude(), location.getLongitude()), camera);
        MyLocationStyle style = map.getMyLocationStyle();
        if (style == null) {
            style = new MyLocationStyle();
        }
        float r = metresToPixels(location.getAccuracy(), location.getLatitude(), camera);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.getRadiusFillColor());
        canvas.drawCircle(at.x, at.y, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(style.getStrokeColor());
        canvas.drawCircle(at.x, at.y, r, paint);
        Drawable icon = drawableOf(style.getMyLocationIcon());
        int half = (int) (8 * density);
        if (icon != null) {
            icon.setBounds((int) at.x - half, (int) at.y - half, (int) at.x + half, (int) at.y + half);
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF2060E0);
            canvas.drawCircle(at.x, at.y, half / 2f, paint);
        }
    }

    // ---- taps ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        CameraPosition camera = map.getCameraPosition();
        List<Marker> markers = map.getMapScreenMarkers();
        // Topmost first: info windows, then markers in reverse drawing order.
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isInfoWindowShown() && marker.getPosition() != null) {
                Rect icon = iconBounds(marker.getOptions(), drawableOf(marker.getOptions().getIcon()),
                        toScreen(marker.getPosition(), camera));
                RectF box = infoWindowBounds(marker, icon);
                if (box != null && box.contains(x, y)) {
                    map.dispatchTap(marker, true, null);
                    return;
                }
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.getPosition() == null) {
                continue;
            }
            Rect icon = iconBounds(marker.getOptions(), drawableOf(marker.getOptions().getIcon()),
                    toScreen(marker.getPosition(), camera));
            if (icon.contains((int) x, (int) y)) {
                map.dispatchTap(marker, false, null);
                return;
            }
        }
        map.dispatchTap(null, false, fromScreen(x, y, camera));
    }
}
