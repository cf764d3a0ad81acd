/*
 * Converts WGS-84 coordinates to GCJ-02 with the widely used offset formula: polynomial and sine
 * terms give an offset in metres around a reference point, which is then converted to degrees with
 * ellipsoid radii. Points outside a fixed latitude and longitude box are returned unchanged.
 * transform is an instance method, so callers need an object even though it uses only static
 * helpers and constants.
 */
package utils.common;

public class GpsCorrect {

    /**
     * 判断wgs84是否在中国区域外
     *
     * @param wgsLat
     * @param wgsLon
     * @return
     */
    private static boolean outOfChina(double wgsLat, double wgsLon) {
        // A rectangular box, not a border; any point inside the box is shifted.
        if (wgsLon < 72.004 || wgsLon > 137.8347) {
            return true;
        }
        if (wgsLat < 0.8293 || wgsLat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * 转换Lat
     *
     * @param x
     * @param y
     * @return
     */
    private static double transformLat(double x, double y) {
        // x and y are offsets from longitude 105 and latitude 35, as passed by transform; the
        // result is a latitude shift in metres before conversion.
        double lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0
                * x * pi)) * 2.0 / 3.0 + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return lat;
    }

    /**
     * 转换Lon
     *
     * @param x
     * @param y
     * @return
     */
    private static double transformLon(double x, double y) {
        double lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0
                * x * pi)) * 2.0 / 3.0 + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return lon;
    }

    /**
     * This literal rounds to the same double as Math.PI.
     */
    final static double pi = 3.14159265358979324;
    // 长半轴
    final static double a = 6378245.0;
    // 偏心率平方
    final static double ee = 0.00669342162296594323;

    /**
     * WGS84坐标转GCJ02坐标
     *
     * @param wgsLat 纬度
     * @param wgsLon 经度
     * @return GCJ02 {d:lat,d:lon}
     */
    public double[] transform(double wgsLat, double wgsLon) {

        if (outOfChina(wgsLat, wgsLon)) {

            return new double[]{wgsLat, wgsLon};
        }
        // Example: latitude 39.9, longitude 116.4 give x = 11.4 and y = 4.9.
        double dLat = transformLat(wgsLon - 105.0, wgsLat - 35.0);
        double dLon = transformLon(wgsLon - 105.0, wgsLat - 35.0);
        double radLat = wgsLat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius a(1-ee)/magic^1.5 to turn metres into degrees; dLon uses
        // the prime-vertical radius a/sqrt(magic) scaled by cos(latitude).
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);

        double gcjLat = wgsLat + dLat;
        double gcjLon = wgsLon + dLon;
        // Order is latitude first, longitude second, matching the argument order.
        return new double[]{gcjLat, gcjLon};
    }
}
