/*
 * Loads a device's location history, turns it into one time-ordered list of records and shows it
 * on an AMap map with a seek bar for stepping through it. The constructor fetches and flattens the
 * data on the calling thread, then posts the map work to the handler, so the list field is
 * complete before the posted code and the seek listener read it. Each record gets a source icon
 * from from(), the points are joined by a textured line, and an avatar made round by
 * createCircleBitmap starts at the earliest point and slides as the bar moves. Markers are
 * recorded in holderMap through holder().
 */
package utils.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.zendatro.jdkids.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import linktop.bw.activity.BearApplication;

import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.objects.Device;

@SuppressLint("SimpleDateFormat") public class DrawPointOrLine {
    private Context context;
    /**
     * Flattened, time-sorted records. The constructor fills this list, and the posted drawing code
     * and the seek listener index into it by bar position.
     */
    private ArrayList<GetDataBean> list = new ArrayList<GetDataBean>();
    /**
     * Labels for the current record's address and time, found under the passed view.
     */
    TextView map_locate;
    TextView map_data;
    private ArrayList<LatLng> animLats;
    private SimpleDateFormat sf = new SimpleDateFormat("MM-DD hh:mm:ss");

    public ArrayList<LatLng> getAnimLats() {
        return animLats;
    }

    /**
     * Reverses the given list in place and keeps that same list, so the caller's list is reordered
     * as well.
     */
    private void setAnimLats(ArrayList<LatLng> animLats) {
        Collections.reverse(animLats);
        this.animLats = animLats;
    }

    /**
     * 选择排序
     */
    public void selectSort(ArrayList<GetDataBean> local) {
        // Sorts by ascending numeric time. For each position i, any later record with a time
        // smaller than the best so far is swapped into i at once, so i ends with the minimum of
        // i..end. Example: times 30,10,20 become 10,30,20 after i=0 and 10,20,30 after i=1.
        // Comparisons read the argument while swaps act on the list field, so the two must be the
        // same list, as in the constructor's call. A non-numeric time throws
        // NumberFormatException.
        for (int i = 0; i < local.size(); i++) {
            // 当前位置的最小时间
            long temp = Long.valueOf(local.get(i).getTime());

            for (int j = i; j < local.size(); j++) {
                if (Long.valueOf(local.get(j).getTime()) < temp) {
                    temp = Long.valueOf(local.get(j).getTime());
                    Collections.swap(list, i, j);
                }
            }
        }
    }

    /**
     * 获取圆头像
     */
    public Bitmap createCircleBitmap(Bitmap bitmap) {
        // Scales the image to 100 by 100 and paints a filled circle of radius 50 at alpha 210. It
        // then draws the image with SRC_IN, so only the pixels inside the circle remain, giving a
        // round, slightly see-through avatar.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(210);
        bitmap = getZoomImage(bitmap, 100, 100);
        Bitmap output = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(output);
        canvas.drawCircle(50, 50, 50, paint);
        // The circle must be drawn first, because SRC_IN keeps the source only where the
        // destination already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;

    }

    /**
     * Returns null for a null or recycled bitmap, or for a target size that is not positive.
     * Otherwise each axis is scaled separately, so the aspect ratio is not kept: 200 by 100 scaled
     * to 100 by 100 uses factors 0.5 and 1.0 and squeezes only the width. The true flag turns on
     * filtering.
     */
    public Bitmap getZoomImage(Bitmap bitmap, double reqWidth, double reqHeight) {
        if (bitmap == null) {
            return null;
        }

        if (bitmap.isRecycled()) {
            return null;
        }


        if (reqWidth <= 0 || reqHeight <= 0) {
            return null;
        }
        // 获得图片的宽高
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        // 计算缩放比例
        Matrix matrix = new Matrix();

        matrix.postScale((float) reqWidth / width, (float) reqHeight / height);
        // 得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * Loads and groups track points, flattens them into one time-sorted list, then draws markers,
     * the track line and the avatar on the handler thread. Handler codes: 51 start, 52 data ready,
     * 53 drawn, -3 draw error, -52 or -53 no track. Every marker drawn, the avatar included, is put
     * into holderMap with its point's details, which the caller reads when a marker is tapped.
     */
    public DrawPointOrLine(final View linearLayout, final SeekBar pb, final Context context, final String dev, final Handler handler,
                           final boolean isChangeMapType, final AMap aMap, final HashMap<Marker, HisDataHolder> holderMap,
                           final Bitmap mBitmapFromSdCard) throws ParseException {
        this.context = context;
        handler.sendEmptyMessage(51);

        // The fetch finishes before any drawing; only the view and map work below goes through the
        // handler.
        GetData getData = new GetData(dev, context);
        GetDataReturnBean getDataReturnBean = getData.getDataFrom(handler);
        map_locate = (TextView) linearLayout.findViewById(R.id.map_locate);
        map_data = (TextView) linearLayout.findViewById(R.id.map_data);
        list.clear();
        handler.post(new Runnable() {
            @Override public void run() {
                // Empties the bar's range until the drawing code sets it to the record count.
                pb.setMax(0);
            }
        });
        if (getDataReturnBean != null) {
            // A bean with no points gets the same no-track text and code -53 as a missing bean.
            if (getDataReturnBean.getLatLngs().size() > 0) {
                LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = getDataReturnBean.getMap();

                Iterator<Map.Entry<LatLng, ArrayList<GetDataBean>>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<LatLng, ArrayList<GetDataBean>> entry = iterator.next();
                    // Each record takes its group's key position, so all records of one group are
                    // drawn at the same spot, and the line visits that spot once per record.
                    LatLng key = entry.getKey();
                    ArrayList<GetDataBean> value = entry.getValue();
                    int count = value.size();
                    for (int i = 0; i < count; i++) {
                        GetDataBean locate = value.get(i);
                        locate.setLatLng(key);
                        list.add(locate);
                    }
                }
                // After sorting, index 0 holds the earliest record. It sets the avatar's start,
                // the camera target and the first labels, and the sort also fixes the order of the
                // line.
                selectSort(list);
                handler.sendEmptyMessage(52);

                handler.post(new Runnable() {
                    @Override public void run() {
                        aMap.clear(); // 清除Layer
                        // The count can be 0 even when points exist, if every group's record list
                        // is empty. That case shows the no-track text and sends -52.
                        int count = list.size();
                        if (count > 0) {
                            try {


                                pb.setMax(count);
                                GetDataBean getDataBean = list.get(0);
                                LatLng lat = getDataBean.getLatLng();
                                List<LatLng> list1 = new ArrayList<LatLng>();
                                for (int i = 0; i < count; i++) {
                                    list1.add(list.get(i).getLatLng());
                                }
                                aMap.clear();
                                // 图标
                                for (int i = 0; i < list.size(); i++) {
                                    {// 来源
                                        GetDataBean getDataBean1 = list.get(i);
                                        MarkerOptions markerOptionsicon = new MarkerOptions();
                                        // The icon comes from the record's source code. Each
                                        // marker is stored with holder() so that a tap can show
                                        // that record.
                                        markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                from(getDataBean1.getFrom()))));

                                        markerOptionsicon.position(getDataBean1.getLatLng());
                                        holderMap.put(aMap.addMarker(markerOptionsicon), holder(getDataBean1));
                                    }
                                }
                                List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
                                bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));


                                // The line is 20 wide, painted with the map_alr texture, and
                                // passes through every record's position in time order.
                                PolylineOptions polylineOptions = new PolylineOptions().width(20);


                                polylineOptions.setCustomTextureList(bitmapDescriptors);

                                polylineOptions.addAll(list1);// 点集合
                                aMap.addPolyline(polylineOptions);

                                MarkerOptions commitAnim = new MarkerOptions();
                                // Avatar choice: a bitmap from the SD card is made round. Without
                                // one, the device for BearApplication.deviceId gets the boy icon
                                // when its sex is empty, the text "null" or the boy string, and
                                // the girl icon otherwise. With no device, ic_h is used as it is,
                                // not made round.
                                if (mBitmapFromSdCard == null) {
                                    Device device = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
                                    if (device != null) {
                                        String sex = device.getSex();
                                        if (TextUtils.isEmpty(sex) || "null".equals(sex) || BearApplication.getInstance().getString(R.string.boy).equals(sex)) {
                                            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_list_boy);
                                            commitAnim.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                        } else {
                                            Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_list_girl);
                                            commitAnim.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                        }
                                    } else
                                        commitAnim.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                R.drawable.ic_h)));
                                } else
                                    commitAnim.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(mBitmapFromSdCard)));


                                // 动画
                                commitAnim.position(lat);
                                holderMap.put(aMap.addMarker(commitAnim), holder(getDataBean));
                                // Zoom level 18, centred on the earliest record.
                                CameraUpdate location = CameraUpdateFactory.newLatLngZoom(new LatLng(lat.latitude, lat.longitude), 18);
                                aMap.animateCamera(location);

                                // Long.parseLong throws on a non-numeric time; the catch below
                                // reports that as -3.
                                String convertToT = ConvertUtil.convertToT(Long.parseLong(getDataBean.getTime()));
                                map_data.setText(convertToT);
                                map_locate.setText(getDataBean.getAddress());

                                pb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onStopTrackingTouch(SeekBar arg0) {
                                    }


                                    @Override
                                    public void onStartTrackingTouch(SeekBar arg0) {
                                    }

                                    @SuppressWarnings("unchecked")
                                    @Override
                                    public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                                        // Bar position p picks index p-1, with 0 raised to 0, so
                                        // positions 0 and 1 both show the first record and the
                                        // maximum, count, shows the last. Example: with 10
                                        // records, position 4 picks index 3.
                                        int curIndex = arg0.getProgress() - 1;


                                        if (curIndex == -1) {
                                            curIndex = 0;
                                        }
                                        List<LatLng> allLat = new ArrayList<LatLng>();
                                        for (int i = 0; i < count; i++)
                                            allLat.add(list.get(i).getLatLng());
                                        // Every change clears the map and redraws all source
                                        // markers and the line. The new markers are added to
                                        // holderMap on each redraw.
                                        aMap.clear();
                                        // 图标
                                        for (int i1 = 0; i1 < list.size(); i1++) {
                                            GetDataBean getDataBean1 = list.get(i1);
                                            MarkerOptions markerOptionsicon = new MarkerOptions();
                                            markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                    from(getDataBean1.getFrom()))));
                                            markerOptionsicon.position(getDataBean1.getLatLng());
                                            holderMap.put(aMap.addMarker(markerOptionsicon), holder(getDataBean1));
                                        }

                                        LatLng commitLat = allLat.get(curIndex);
                                        List<LatLng> commitLatLngs = new ArrayList<LatLng>();

                                        // The avatar slides from the previous record to the chosen
                                        // one. At index 0 the path has only the chosen point.
                                        if (curIndex > 0) {
                                            commitLatLngs.add(allLat.get(curIndex - 1));
                                        }

                                        commitLatLngs.add(commitLat);

                                        // 选中的地址
                                        GetDataBean getDataBean2 = list.get(curIndex);
                                        LatLng latLng2 = getDataBean2.getLatLng();
                                        // The camera pans to the first path point: the previous
                                        // record, or the chosen one at index 0.
                                        aMap.animateCamera(CameraUpdateFactory.newLatLng(commitLatLngs.get(0)));

                                        // A new moving marker is made on each change. Its icon
                                        // follows the same avatar rules as the first draw.
                                        SmoothMoveMarker m = new SmoothMoveMarker(aMap);
                                        m.stopMove();
                                        MarkerOptions markerOptionsicon = new MarkerOptions();
                                        if (mBitmapFromSdCard == null) {
                                            Device device = DevListUtil.getInstance().deviceMap.get(BearApplication.deviceId);
                                            if (device != null) {
                                                String sex = device.getSex();
                                                if (TextUtils.isEmpty(sex) || "null".equals(sex) || BearApplication.getInstance().getString(R.string.boy)
                                                        .equals(sex)) {
                                                    Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.ic_list_boy);
                                                    m.setDescriptor(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                                    markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                                } else {
                                                    Bitmap decodeResource = BitmapFactory.decodeResource(context.getResources(),
                                                            R.drawable.ic_list_girl);
                                                    m.setDescriptor(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                                    markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(decodeResource)));
                                                }
                                            } else {
                                                m.setDescriptor(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.ic_h)));
                                                markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                        R.drawable.ic_h)));
                                            }
                                        } else {
                                            m.setDescriptor(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(mBitmapFromSdCard)));
                                            markerOptionsicon.icon(BitmapDescriptorFactory.fromBitmap(createCircleBitmap(mBitmapFromSdCard)));
                                        }
                                        // At index 0 there is no segment to slide along, so a
                                        // plain avatar marker is also placed on the first record.
                                        if (curIndex < 1) {
                                            {


                                                markerOptionsicon.position(latLng2);
                                                holderMap.put(aMap.addMarker(markerOptionsicon), holder(getDataBean2));
                                            }

                                        }
                                        // The moving marker is stored with the chosen record, so
                                        // tapping the avatar shows that record's details.
                                        m.setPoints(commitLatLngs);
                                        holderMap.put(m.getMarker(), holder(getDataBean2));
                                        int mDuration = 5;
                                        // The slide between the two points gets a total duration
                                        // of 5.
                                        m.setTotalDuration(mDuration);
                                        m.startSmoothMove();

                                        String convertToT = ConvertUtil.convertToT(Long.parseLong(getDataBean2.getTime()));

                                        map_locate = (TextView) linearLayout.findViewById(R.id.map_locate);
                                        map_data = (TextView) linearLayout.findViewById(R.id.map_data);
                                        map_data.setText(convertToT);
                                        map_locate.setText(getDataBean2.getAddress());


                                        List<BitmapDescriptor> bitmapDescriptors = new ArrayList<BitmapDescriptor>();
                                        // 构建纹理资源
                                        bitmapDescriptors.add(BitmapDescriptorFactory.fromResource(R.drawable.map_alr));

                                        // 构建 轨迹Options对象
                                        PolylineOptions polylineOptions = new PolylineOptions().width(20);

                                        polylineOptions.setCustomTextureList(bitmapDescriptors);

                                        polylineOptions.addAll(allLat);
                                        // 添加轨迹
                                        aMap.addPolyline(polylineOptions);


                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(-3);
                            }
                            // Sent after the try block, so 53 follows -3 even when drawing failed.
                            handler.sendEmptyMessage(53);

                        } else {
                            aMap.clear();
                            map_data.setText("");
                            map_locate.setText("暂无运动轨迹");
                            handler.sendEmptyMessage(-52);
                        }
                    }
                });

            } else {
                {
                    // The no-points case updates the labels on the handler, matching the
                    // missing-bean case below.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            map_data.setText("");
                            map_locate.setText("暂无运动轨迹");
                        }
                    });
                    handler.sendEmptyMessage(-53);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override public void run() {
                    map_data.setText("");
                    map_locate.setText("暂无运动轨迹");
                }
            });
            handler.sendEmptyMessage(-53);
        }
    }

    /** The details a tapped marker shows: its point's source, accuracy, time, address, number. */
    private static HisDataHolder holder(GetDataBean point) {
        return new HisDataHolder(point.getFrom(), point.getRange(), point.getTime(), point.getAddress(),
                String.valueOf(point.getsN()));
    }

    /**
     * Maps a source code to a point icon. Codes 4, 2 and 3 each have their own drawable; 1 and
     * every other value use point_gps.
     */
    private int from(int from) {
        switch (from) {
            case 4:
                return R.drawable.point_cdma;
            case 2:
                return R.drawable.point_wifi;
            case 3:
                return R.drawable.point_mix;
            case 1:
            default:
                return R.drawable.point_gps;
        }

    }

}
