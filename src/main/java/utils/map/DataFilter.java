/*
 * Removes implausible points from a location track and then merges points that lie close together.
 * m_Filter runs two passes in a fixed order. First, filterPointByVelocity compares each point with
 * the one before it, using times and source codes found by getTime and getFrom. It drops points
 * whose implied speed is too high, near zero or suspect for source 4, sometimes after
 * removeMaxVpoint checks farther neighbours. Then filterPointByDistence groups the surviving
 * points around centres and merges their record lists. The point-to-records map is never edited;
 * only the ordered point list shrinks.
 */
package utils.map;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 去掉不合理的点 并聚合近点
 */
public class DataFilter {
    /**
     * Grouping radius: a point whose MapsUtil.getDistatce result from the current centre is below
     * this value is merged into that centre.
     */
    private static final int maxSLD = 101;
    /**
     * Speed limit in metres per second. A pair at or above it goes to the high-speed branch, and
     * the neighbour checks in removeMaxVpoint drop a point whose speed is above it.
     */
    private static final int maxVelocity = 66;
    /**
     * Time gap in seconds. In the 139 to 200 m/s band, a longer gap lets source-4 points be
     * dropped on their own, while the neighbour checks drop any point whose gap is shorter.
     */
    private static final int minTime = 3600;
    /**
     * Speeds below this, in metres per second, count as standing still and lead to a neighbour
     * check.
     */
    private static final float minVelocity = 0.013f;

    /**
     * Velocity filtering must come first because the distance pass empties the list it is given,
     * and so that dropped points never become cluster centres.
     */
    public LinkedHashMap<LatLng, ArrayList<GetDataBean>> m_Filter(GetDataReturnBean getDataReturnBean) {
        // 过滤后的经纬度集合
        getDataReturnBean = filterPointByVelocity(getDataReturnBean);
        return filterPointByDistence(getDataReturnBean);

    }

    /**
     * Greedy clustering: the first remaining point becomes a centre, every later point within
     * maxSLD of that centre joins it and leaves the list, and this repeats until the list is
     * empty. Distance is measured to the centre only. For example, with B 50 from A, and C 80 from
     * B but 130 from A, B joins A while C starts its own group.
     */
    private LinkedHashMap<LatLng, ArrayList<GetDataBean>> filterPointByDistence(GetDataReturnBean getDataReturnBean) {
        ArrayList<LatLng> latLngs = getDataReturnBean.getLatLngs();
        LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = getDataReturnBean.getMap();
        ArrayList<LatLng> acqusitionDataLatLng = new ArrayList<>();
        LinkedHashMap<LatLng, ArrayList<GetDataBean>> map1 = new LinkedHashMap<>();
        ArrayList<LatLng> removeLat = null;

        while (latLngs.size() > 0) {
            if (removeLat == null) {
                removeLat = new ArrayList<>();

            } else {
                removeLat.clear();
            }
            ArrayList<GetDataBean> getDataBeen1 = new ArrayList<>();
            LatLng latLng1 = latLngs.get(0);
            latLngs.remove(0);
            acqusitionDataLatLng.add(latLng1);
            // A group starts with the centre's own records, and the records of merged points are
            // appended in list order.
            getDataBeen1.addAll(map.get(latLng1));
            for (int i = 0; i < latLngs.size(); i++) {
                LatLng latLng2 = latLngs.get(i);
                if (MapsUtil.getDistatce(latLng1.latitude, latLng2.latitude, latLng1.longitude, latLng2.longitude) < maxSLD) {
                    removeLat.add(latLng2);
                    getDataBeen1.addAll(map.get(latLng2));
                }
            }
            // Points are removed only after the scan so that indexes stay valid inside the inner
            // loop.
            latLngs.removeAll(removeLat);
            // Keys keep the order in which centres were taken, which follows the filtered list.
            map1.put(latLng1, getDataBeen1);
        }
        return map1;
    }

    /**
     * Pairs each point i, from index 1 on, with point i-1. The loop reads the unchanged input
     * list, so positions stay aligned with the sN lookups, and removals are collected and then
     * applied to a copy. With fewer than two points nothing is removed.
     */
    private GetDataReturnBean filterPointByVelocity(GetDataReturnBean dataReturnBean) {
        ArrayList<LatLng> latLngs = dataReturnBean.getLatLngs();
        ArrayList<LatLng> removeLat = new ArrayList<>();
        ArrayList<LatLng> acqusitionDataLatLng = new ArrayList<>();
        acqusitionDataLatLng.addAll(latLngs);
        LinkedHashMap<LatLng, ArrayList<GetDataBean>> map = dataReturnBean.getMap();
        if (latLngs.size() > 1) {
            for (int i = 1; i < latLngs.size(); i++) {
                LatLng latLng1 = latLngs.get(i);
                ArrayList<GetDataBean> getDataBeen1 = map.get(latLng1);
                // The lookup expects list position i to hold the record with sN i+1. If no record
                // matches, the time is 0 and the source is -1.
                Long time1 = getTime(i, getDataBeen1);// 当前sn的时间
                int from1 = getFrom(i, getDataBeen1);

                LatLng latLng2 = latLngs.get(i - 1);
                ArrayList<GetDataBean> getDataBeen2 = map.get(latLng2);
                Long time2 = getTime(i - 1, getDataBeen2);// 上一个sn的时间
                int from2 = getFrom(i - 1, getDataBeen2);
                float distatce = AMapUtils.calculateLineDistance(latLng1, latLng2);// 米
                // A zero time gap makes the velocity infinite or NaN. Both fail the maxVelocity
                // test and the 139 to 200 test, so the current point is dropped.
                float absTime = Math.abs(time1 - time2);// 秒
                // Example: 500 m over 10 s gives 50 m/s, which is under maxVelocity; if neither
                // point has source 4, both stay.
                float velocity = distatce / absTime;// m/s
                if (maxVelocity > velocity) {
                    // Slow source-4 pairs: if both points are source 4, the neighbour check
                    // decides; otherwise only the source-4 point is dropped.
                    if ((from1 == 4 || from2 == 4) && velocity < 10.0f) {
                        if (from1 == 4 && from2 == 4) {
                            removeMaxVpoint(latLngs, map, i, latLng1, time1, latLng2, time2, removeLat);
                        } else {
                            if (from1 == 4)
                                removeLat.add(latLng1);
                            if (from2 == 4)
                                removeLat.add(latLng2);
                        }
                    } else {
                        // Near-still pairs are not dropped outright; removeMaxVpoint decides which
                        // point, if any, to drop.
                        if (velocity < minVelocity) {// 静态误差
                            removeMaxVpoint(latLngs, map, i, latLng1, time1, latLng2, time2, removeLat);
                        }
                    }
                } else {
                    if (velocity < 200.0f && velocity > 139.0f) {// 处理139到200速度范围的点
                        if (minTime < absTime) {
                            // 两点时间差超过一小时
                            if (from1 == 4 || from2 == 4) {
                                // 去掉来源为4的点
                                if (from1 == 4)
                                    removeLat.add(latLng1);
                                if (from2 == 4)
                                    removeLat.add(latLng2);
                            } else {
                                removeMaxVpoint(latLngs, map, i, latLng1, time1, latLng2, time2, removeLat);
                            }
                        } else {
                            removeMaxVpoint(latLngs, map, i, latLng1, time1, latLng2, time2, removeLat);
                        }
                    } else {
                        // Speeds from maxVelocity up to 139 m/s, and speeds of 200 m/s or more,
                        // drop the current point without further checks.
                        removeLat.add(latLng1);
                    }
                }
            }
            // removeAll matches by equality, so every occurrence of a listed point leaves the
            // copy.
            acqusitionDataLatLng.removeAll(removeLat);
        }
        return new GetDataReturnBean(acqusitionDataLatLng, map);
    }

    /**
     * Tests point i against point i-2, and point i-1 against point i+1, using the same speed,
     * source-4, gap and stillness rules. Each point is dropped on its own result.
     */
    private void removeMaxVpoint(ArrayList<LatLng> latLngs,
                                 LinkedHashMap<LatLng, ArrayList<GetDataBean>> map, int i, LatLng latLng1, Long time1,
                                 LatLng latLng2, Long time2, ArrayList<LatLng> removeLat) {
        // Neighbour checks need i-2 and i+1 to exist, so only indexes 2 through size-2 get them.
        if (i > 1 && i < latLngs.size() - 1) {
            boolean flag = false;

            LatLng latLng02 = latLngs.get(i - 2);
            ArrayList<GetDataBean> getDataBeen02 = map.get(latLng02);
            Long time02 = getTime(i - 2, getDataBeen02);// 上两个sn的时间
            int from02 = getFrom(i - 2, getDataBeen02);
            float distatce02 = AMapUtils.calculateLineDistance(latLng1, latLng02);// 米
            float absTime02 = Math.abs(time1 - time02);// 秒
            float velocity02 = distatce02 / absTime02;// m/s
            // Example: 2,000 m over 1,800 s, about 1.1 m/s, still drops the point, because the gap
            // is under minTime.
            if (velocity02 > maxVelocity || (from02 == 4 && velocity02 <= 10.0f) || absTime02 < minTime || velocity02 < minVelocity) {
                // 速度过大、来源为4且速度不大于10、时间差小于一小时或近乎静止时去掉该点
                flag = true;

            }
            if (flag)
                removeLat.add(latLng1);


            flag = false;
            LatLng latLng03 = latLngs.get(i + 1);
            ArrayList<GetDataBean> getDataBeen03 = map.get(latLng03);
            Long time03 = getTime(i + 1, getDataBeen03);// 下一个sn的时间
            int from03 = getFrom(i + 1, getDataBeen03);
            float distatce03 = AMapUtils.calculateLineDistance(latLng2, latLng03);// 米
            float absTime03 = Math.abs(time2 - time03);// 秒
            float velocity03 = distatce03 / absTime03;// m/s
            if (velocity03 > maxVelocity || (from03 == 4 && velocity03 <= 10.0f) || absTime03 < minTime || velocity03 < minVelocity) {
                // 速度过大、来源为4且速度不大于10、时间差小于一小时或近乎静止时去掉该点
                flag = true;

            }
            if (flag)
                removeLat.add(latLng2);

        } else {
            // At the last index the earlier point of the pair is dropped. At index 1, unless it is
            // also the last index, nothing is dropped.
            if (i == 0) {
                removeLat.add(latLng1);
            } else if (i == latLngs.size() - 1) {
                removeLat.add(latLng2);
            }
        }
    }

    /**
     * Linear search for the record whose sN is sn+1. Long.parseLong throws on a non-numeric time.
     */
    private Long getTime(int sn, ArrayList<GetDataBean> getDataBeen1) {
        for (int j = 0; j < getDataBeen1.size(); j++) {
            GetDataBean locate = getDataBeen1.get(j);
            int sn1 = locate.getsN();
            String time = locate.getTime();
            if (sn + 1 == sn1) {
                return Long.parseLong(time);
            }
        }
        return 0L;
    }

    /**
     * Same lookup as getTime. The -1 returned when no record matches never equals source code 4.
     */
    private int getFrom(int sn, ArrayList<GetDataBean> getDataBeen1) {
        for (int j = 0; j < getDataBeen1.size(); j++) {
            GetDataBean getDataBean = getDataBeen1.get(j);
            if (sn + 1 == getDataBean.getsN()) {
                return getDataBean.getFrom();
            }
        }
        return -1;
    }

}
