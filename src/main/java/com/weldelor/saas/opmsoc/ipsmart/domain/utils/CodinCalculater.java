/*
 * Geometry helpers. getDistanceBetweenPoints gives the spherical distance between two
 * longitude/latitude points, and lonlatToMercator projects longitude/latitude into Web Mercator
 * metres. pointToLine gives the distance from a point to a segment, built on the plane distance
 * from lineSpace.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.utils;

public class CodinCalculater {

    // 计算两经纬度之间的直线距离
    public static double getDistanceBetweenPoints(double x1, double y1, double x2, double y2) {
        Double EARTH_RADIUS = 6378137.5;
        Double radLat1 = (y1 * Math.PI / 180.0);
        Double radLat2 = (y2 * Math.PI / 180.0);
        Double a = radLat1 - radLat2;
        Double b = (x1 - x2) * Math.PI / 180.0;
        Double sa2 = Math.sin(a / 2.0);
        Double sb2 = Math.sin(b / 2.0);
        Double s = 2.0 * EARTH_RADIUS * Math.asin(Math.sqrt(sa2 * sa2 + Math.cos(radLat1) * Math.cos(radLat2) * sb2 * sb2));
        return s;
    }

    // 计算xy值
    public static double[] lonlatToMercator(Double tLon, Double tLat) {
        Double MIN_LON = -180.0;
        Double MAX_LON = 180.0;
        // Mercator y grows without bound toward the poles; clipping latitude to ±85.05112878 keeps
        // the projected map square.
        Double MIN_LAT = -85.05112878;
        Double MAX_LAT = 85.05112878;
        Double EARTH_RADIUS = 6378137.0;
        Double latitude = clip(tLat, MIN_LAT, MAX_LAT);
        Double longitude = clip(tLon, MIN_LON, MAX_LON);
        // x and y are normalised to 0..1 with the origin at the top-left, e.g. lon 0, lat 0 gives
        // x=0.5 and y=0.5.
        Double x = (longitude + 180) / 360;
        Double sinLatitude = Math.sin(latitude * Math.PI / 180);
        Double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);
        Double mapSize = 2 * Math.PI * EARTH_RADIUS;
        Double xx = clip(x * 2 * Math.PI * EARTH_RADIUS, 0.0, mapSize);
        Double yy = clip(y * 2 * Math.PI * EARTH_RADIUS, 0.0, mapSize);
        // Moves the origin to the map centre and flips y so north is positive; lon 0, lat 0 gives
        // {0,0}, and lon 180 gives x=π×6378137≈20037508.34.
        double[] xy = {xx - Math.PI * EARTH_RADIUS, Math.PI * EARTH_RADIUS - yy};
        return xy;
    }

    private static Double clip(Double n, Double minValue, Double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    //计算某点与线的距离
    public static double pointToLine(double x0, double y0, double x1, double y1, double x2, double y2) {
        double space = 0;
        double a, b, c;
        a = lineSpace(x1, y1, x2, y2);// 线段的长度
        b = lineSpace(x1, y1, x0, y0);// 点到起点的距离
        c = lineSpace(x2, y2, x0, y0);// 点到终点的距离
        // A point within 1e-6 of either endpoint counts as lying on the segment.
        if (c <= 0.000001 || b <= 0.000001) {
            space = 0;
            return space;
        }
        // A zero-length segment reduces to the distance to its start point.
        if (a <= 0.000001) {
            space = b;
            return space;
        }
        // By the law of cosines the angle at the start point is 90° or more, so the start point is
        // the closest point; the next test handles the end point the same way.
        if (c * c >= a * a + b * b) {
            space = b;
            return space;
        }
        if (b * b >= a * a + c * c) {
            space = c;
            return space;
        }
        // Height from Heron's area, e.g. point (1,1) and segment (0,0)-(2,0): a=2, b=c≈1.414,
        // p≈2.414, s=1, result 2×1/2=1.
        double p = (a + b + c) / 2;// 半周长
        double s = Math.sqrt(p * (p - a) * (p - b) * (p - c));// 海伦公式求面积
        space = 2 * s / a;// 返回点到线的距离（利用三角形面积公式求高）
        return space;
    }

    //计算两点之间的距离
    public static double lineSpace(double x1, double y1, double x2, double y2) {
        double space = 0;
        space = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return space;
    }
}
