/*
 * Stores recorded path points (PathPointBo) through the xUtils database handle `db` inherited from
 * TableHelper, and runs location checks against a task's key patrol points read through
 * KeyPatrolPointsHelper. Most upload queries keep only rows with has_upload = 0 for the current
 * user code, and the update methods set has_upload to 1 once data has been sent. approachMPP and
 * getDistanceToKey find the straight-line distance to the nearest key point not yet patrolled.
 * outOfBounds finds the smallest distance from the location to the segments joining consecutive
 * patrol points, in Mercator coordinates. The keyPoints and ptrlPoints fields are replaced by
 * every such check, so they hold the list from the latest call.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;
import android.location.Location;

import com.weldelor.saas.opmsoc.ipsmart.domain.Common;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CodinCalculater;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.DefaultPatrolConfig;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PathPointStatuBo;
import com.weldelor.saas.opmsoc.ipsmart.model.UserInfo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PathPointHelper extends TableHelper {

    /**
     * Static and set by the first constructor call, so every caller of getKeyPatrolPointsHelper
     * shares one helper.
     */
    private static KeyPatrolPointsHelper keyPatrolPointsHelper;
    /**
     * Created by the first getInstance call; later calls return it and ignore the context they
     * pass.
     */
    public static PathPointHelper instance;
    // 缓存必经点集合
    private List<KeyPatrolPointBo> keyPoints = null;
    /**
     * Overwritten by getPtrlPoints, with the same rule as keyPoints when the query fails.
     */
    private List<KeyPatrolPointBo> ptrlPoints = null;

    private PathPointHelper(Context context) {
        super(context);
        if (keyPatrolPointsHelper == null)
            keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(context);
    }

    public static PathPointHelper getInstance(
            Context context) {
        if (instance == null) {
            instance = new PathPointHelper(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once.
     */
    public static KeyPatrolPointsHelper getKeyPatrolPointsHelper() {
        return keyPatrolPointsHelper;
    }

    /**
     * 获取未上传的数据
     *
     * @return
     * @throws DbException
     */
    public List<PathPointBo> loadPoints(long dataCounts) throws DbException {
        // The long count is cast to int for the limit, and only rows with task_type 0 are
        // returned.
        return db.findAll(Selector.from(PathPointBo.class)
                .where("has_upload", "=", 0).and("user_code", "=", UserInfo.getUserCode()).and("task_type", "=", 0).limit((int) dataCounts));
    }

    /**
     * 获取未上传的非必经点数据
     *
     * @return
     * @throws DbException
     */
    public List<PathPointBo> loadDisKeyPoints(long dataCounts) throws DbException {
        // Unlike loadPoints this ignores task_type and keeps rows with pass_key_point 0, at most
        // dataCounts of them.
        return db.findAll(Selector.from(PathPointBo.class)
                .where("has_upload", "=", 0).and("user_code", "=", UserInfo.getUserCode()).and(
                        "pass_key_point", "=",
                        0).limit((int) dataCounts));
    }

    /**
     * Same filter as the overload above, but returns every matching row.
     */
    public List<PathPointBo> loadDisKeyPoints() throws DbException {
        return db.findAll(Selector.from(PathPointBo.class)
                .where("has_upload", "=", 0).and("user_code", "=", UserInfo.getUserCode()).and(
                        "pass_key_point", "=",
                        0));
    }

    /**
     * Needs both task_type 1 and pass_key_point 1; the overload taking a taskId uses neither the
     * upload flag nor the user code.
     */
    public List<PathPointBo> getTempKeyPoints() throws DbException {
        return db.findAll(Selector.from(PathPointBo.class)
                .where("has_upload", "=", 0).and("user_code", "=", UserInfo.getUserCode())
                .and("task_type", "=", 1)
                .and("pass_key_point", "=", 1));
    }

    /**
     * 根据件数，查询必经打点数据
     *
     * @param num
     * @return
     * @throws DbException
     */
    public List<PathPointBo> getKeyPointsDisUp(int num) throws DbException {
        // Limited to num unsent key-point rows of the current user, in whatever order the database
        // returns them.
        return db.findAll(Selector.from(PathPointBo.class)
                .where("has_upload", "=", 0).and("user_code", "=", UserInfo.getUserCode()).and(
                        "pass_key_point", "=",
                        1).limit(num));
    }

    public List<PathPointBo> loadPoints() throws DbException {
        // getCount counts every row in the table, sent or not and for any user, so it only serves
        // as a limit at least as large as the filtered result.
        long pointNum = getCount();
        List<PathPointBo> pointList = loadPoints(pointNum);
        return pointList;
    }

    public List<PathPointBo> loadPointsByTaskId(String taskId) throws DbException {
        // No upload or user filter, so rows already sent are included.
        return db.findAll(Selector.from(PathPointBo.class)
                .where("task_id", "=", taskId));
    }

    public List<PathPointBo> loadKeyPointsByTaskId(String taskId) throws DbException {
        // pass_key_point is compared with the string "1" here, while the other queries pass an
        // int.
        return db.findAll(Selector.from(PathPointBo.class).where("task_id", "=", taskId).and("pass_key_point", "=", "1"));
    }

    public void insertValues(PathPointBo pathPointBo) throws DbException {

        // A null argument is skipped without error.
        if (pathPointBo != null) {
            db.save(pathPointBo);
        }
    }

    public void updateValues(List<PathPointBo> list) throws DbException {
        // Each object gets the flag in memory and only the has_upload column is written, so every
        // entry must carry the identity of an existing row.
        for (PathPointBo info : list) {
            info.setHasUpload(1);
            db.update(info, "has_upload");
        }

    }

    public void updateUnKeyValues(List<PathPointBo> list) throws DbException {
        for (PathPointBo info : list) {
            // Entries whose getIsPatrolPoint() is not 0 are left unflagged both in memory and in
            // the database.
            if (info.getIsPatrolPoint() == 0) {
                info.setHasUpload(1);
                db.update(info, "has_upload");
            }
        }
    }


    public void updatePointValues(List<Map<String, Object>> list) throws DbException {

        // Every map needs non-null _MSG_, KEYPOINT_ID and TASK_ID values; a missing one throws on
        // toString and stops the loop, leaving earlier entries already updated.
        for (Map<String, Object> ret : list) {
            CustomUtils.i("updatePointValues", ret.get("_MSG_").toString()
                    + ret.get("KEYPOINT_ID").toString());
            // A fresh object only carries the new flag value; the WHERE clause on key_point_id and
            // task_id picks the rows, so several rows can change at once.
            PathPointBo info = new PathPointBo();
            info.setTaskRecordId(ret.get("TASK_ID").toString());
            info.setPpID(ret.get("KEYPOINT_ID").toString());
            info.setHasUpload(1);
            db.update(
                    info,
                    WhereBuilder.b("key_point_id", "=", info.getPpID()).and("task_id", "=",
                            info.getTaskRecordId()),
                    "has_upload");
        }
    }

    /**
     * 更新路点的状态
     *
     * @param pathPointBo
     * @throws DbException
     */
    public void updatePathPoint(PathPointBo pathPointBo) throws DbException {

        if (pathPointBo != null) {
            // Only has_upload is written; other changed fields of the object are not saved.
            db.update(pathPointBo, "has_upload");
        }
    }

    public void deleteData() throws DbException {
        // Removes sent rows for all users, not just the current one.
        db.delete(PathPointBo.class,
                WhereBuilder.b("has_upload", "=", 1));
    }

    public void deleteAll() throws DbException {
        db.delete(PathPointBo.class);
    }

    public long getCount() throws DbException {
        return db.count(PathPointBo.class);
    }

    /**
     * 判断当前位置是否接近必经点
     *
     * @param location
     * @return
     */
    public PathPointStatuBo approachMPP(Location location, String taskId) {
        // Returned with default fields when the nearest point is too far or an exception is
        // caught; it becomes null only when there are no unpatrolled key points.
        PathPointStatuBo statuBo = new PathPointStatuBo();

        Double dis = Double.NaN;
        keyPoints = getKeyPoints(taskId);// 获取尚未巡检的必经点
        if (keyPoints == null || keyPoints.size() == 0) {// 如果均已巡检,或者没有必经点,则返回
            CustomUtils.writeToFile("分析必经点", "没有获取到未巡的必经点");
            statuBo = null;
        } else {
            String ptrlPointID = "";
            ArrayList<Double> drArr = new ArrayList<Double>();
            KeyPatrolPointBo tmpPtrlPoint;
            // These two arrays follow keyPoints index by index, so the smallest distance can be
            // traced back to its point ID after sorting.
            String[] ptrlPointId = new String[keyPoints.size()];
            String[] ptrlPointDis = new String[keyPoints.size()];
            try {
                for (int index = 0; index < keyPoints.size(); index++) {
                    tmpPtrlPoint = keyPoints.get(index);
                    // A null location throws here; the general catch below logs it and the result
                    // keeps its default dis and ID.
                    double[] locationCoord = {location.getLongitude(),
                            location.getLatitude()};
                    double[] keyCoord = {tmpPtrlPoint.getKeyLongitude(),
                            tmpPtrlPoint.getKeyLatitude()};
                    dis = CodinCalculater.getDistanceBetweenPoints(
                            locationCoord[0], locationCoord[1], keyCoord[0],
                            keyCoord[1]);
                    ptrlPointId[index] = tmpPtrlPoint.getId();
                    ptrlPointDis[index] = dis.toString();
                    drArr.add(dis);
                }
                if (drArr.size() > 0) {
                    // Ascending sort puts the minimum at index 0; by Double.compareTo any NaN
                    // distance sorts last.
                    Collections.sort(drArr);
                    dis = drArr.get(0);
                    // Example: distances 35.2, 12.0 and 80.5 sort to 12.0 first; the point is
                    // treated as approached only if 12.0 is within KEY_POINT_LIMIT.
                    if (dis >= 0
                            && dis <= DefaultPatrolConfig.KEY_POINT_LIMIT) {
                        for (int index = 0; index < ptrlPointDis.length; index++) {
                            // Distances were stored with Double.toString, and parsing them back
                            // yields the same value, so exact equality finds the nearest entry; on
                            // a tie the first index wins.
                            if (Double.parseDouble(ptrlPointDis[index]) == dis) {
                                ptrlPointID = ptrlPointId[index];
                                CustomUtils.writeToFile("过必经点", "距离最短点的ID:" + ptrlPointID);
                                break;
                            }
                        }
                        if (keyPoints != null) {
                            // The point is read again by ID and task, and approachOrNot is set
                            // only if that fresh copy still has hasPatrol 0.
                            KeyPatrolPointBo patrolPoint = keyPatrolPointsHelper
                                    .getCurrentPatrolPointById(
                                            ptrlPointID, taskId);
                            if (patrolPoint != null
                                    && patrolPoint.getHasPatrol() == 0) {
                                statuBo.approachOrNot = true;
                                statuBo.keyPatrolPoint = patrolPoint;
                            }

                        }
                    }
                }
                // Set even when the nearest point is beyond the limit, so callers get that
                // distance with an empty ID.
                statuBo.dis = dis;
                statuBo.ID = ptrlPointID;
            }catch (IndexOutOfBoundsException e){
                CustomUtils.e("巡检页面-approachMPP", e.getMessage());
            }catch (Exception e) {
                CustomUtils.e("巡检页面-approachMPP", e.getMessage());
            }

        }
        return statuBo;
    }

    //获取到必经点的最短距离
    public Double getDistanceToKey(Location location, String taskId) {
        // Stays NaN when the task has no unpatrolled key points.
        Double dis = Double.NaN;
        keyPoints = getKeyPoints(taskId);// 获取尚未巡检的必经点
        if (keyPoints == null || keyPoints.size() == 0) {// 如果均已巡检,或者没有必经点,则返回
            CustomUtils.writeToFile("1.1分析必经点：getDistanceToKey", "没有获取到必经点");
        } else {
            ArrayList<Double> drArr = new ArrayList<Double>();
            KeyPatrolPointBo tmpPtrlPoint;
            try {
                for (int index = 0; index < keyPoints.size(); index++) {
                    tmpPtrlPoint = keyPoints.get(index);
                    double[] locationCoord = {location.getLongitude(),
                            location.getLatitude()};
                    double[] keyCoord = {tmpPtrlPoint.getKeyLongitude(),
                            tmpPtrlPoint.getKeyLatitude()};
                    dis = CodinCalculater.getDistanceBetweenPoints(
                            locationCoord[0], locationCoord[1], keyCoord[0],
                            keyCoord[1]);
                    drArr.add(dis);
                }
                if (drArr.size() > 0) {
                    Collections.sort(drArr);
                    // Same nearest-distance search as approachMPP, but without the limit check or
                    // ID lookup.
                    dis = drArr.get(0);
                }
            } catch (Exception e) {
                CustomUtils.e("巡检页面-getDistanceToKey", e.getMessage());
            }

        }
        return dis;
    }

    public List<KeyPatrolPointBo> getKeyPoints(String taskId) {
        try {
            // Also replaces the shared keyPoints field that approachMPP and getDistanceToKey read.
            keyPoints = keyPatrolPointsHelper.getDisPtrledKeyPoints(taskId);
        } catch (DbException e) {
            CustomUtils.e("巡检页面-getKeyPoints", e.getMessage());
        }
        return keyPoints;
    }

    public List<KeyPatrolPointBo> getPtrlPoints(String taskId) {
        try {
            ptrlPoints = keyPatrolPointsHelper.getPtrlPoints(taskId);
        } catch (DbException e) {
            CustomUtils.e("巡检页面-getPtrlPoints", e.getMessage());
        }
        return ptrlPoints;
    }

    /**
     * 判断是否超速
     *
     * @param currentSpeed
     * @param limitSpeed
     * @return
     */
    public Boolean overSpeed(Double currentSpeed, Double limitSpeed) {
        // Both arguments are unboxed, so a null throws; equal speeds count as not over the limit.
        if (currentSpeed > limitSpeed) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否越界
     *
     * @param location
     * @return
     */
    public double outOfBounds(Location location, String taskId, double bufferLimit) {
        double tempPointX = 0.0;
        double tempPointY = 0.0;
        double pointToLineDis = 0.0;
        KeyPatrolPointBo tmpPointBo;
        // Patrol points are taken in list order; each consecutive pair forms a route segment, e.g.
        // points A, B, C give segments A–B and B–C.
        ptrlPoints = getPtrlPoints(taskId);
        if (ptrlPoints != null) {
            ArrayList<Double> drArrpointToLineDis = new ArrayList<Double>();
            for (int index = 0; index < ptrlPoints.size(); index++) {
                tmpPointBo = ptrlPoints.get(index);
                // (0, 0) marks "no previous point", so a patrol point lying exactly at those
                // coordinates is only taken as the start of the next segment.
                if (tempPointX == 0.0 && tempPointY == 0.0) {
                    tempPointX = tmpPointBo.getKeyLongitude();
                    tempPointY = tmpPointBo.getKeyLatitude();
                } else {
                    // All three points are converted to Mercator before pointToLine so the
                    // distance is computed in a planar projection.
                    double[] mercatorLocation = CodinCalculater.lonlatToMercator(location.getLongitude(), location.getLatitude());
                    double[] mercatorStart = CodinCalculater.lonlatToMercator(tempPointX, tempPointY);
                    double[] mercatorEnd = CodinCalculater.lonlatToMercator(tmpPointBo.getKeyLongitude(), tmpPointBo.getKeyLatitude());
                    pointToLineDis = CodinCalculater.pointToLine(
                            mercatorLocation[0],
                            mercatorLocation[1],
                            mercatorStart[0],
                            mercatorStart[1],
                            mercatorEnd[0],
                            mercatorEnd[1]);
                    drArrpointToLineDis.add(pointToLineDis);
                    // The current point becomes the start of the next segment.
                    tempPointX = tmpPointBo.getKeyLongitude();
                    tempPointY = tmpPointBo.getKeyLatitude();
                }
            }
            // With a null list or fewer than two points there are no segments, and 0.0 is
            // returned, the same value as a location on the route.
            if (drArrpointToLineDis.size() > 0) {
                Collections.sort(drArrpointToLineDis);
                pointToLineDis = drArrpointToLineDis.get(0);
            }

        }
        return pointToLineDis;
    }

    /**
     * 判断是否越界
     *
     * @param location
     * @return
     */
    public double outOfBounds(Location location, String taskId) {
        // Same segment walk and minimum as the three-argument overload.
        double tempPointX = 0.0;
        double tempPointY = 0.0;
        double pointToLineDis = 0.0;
        KeyPatrolPointBo tmpPointBo;
        ptrlPoints = getPtrlPoints(taskId);
        if (ptrlPoints != null) {
            ArrayList<Double> drArrpointToLineDis = new ArrayList<Double>();
            for (int index = 0; index < ptrlPoints.size(); index++) {
                tmpPointBo = ptrlPoints.get(index);
                if (tempPointX == 0.0 && tempPointY == 0.0) {
                    tempPointX = tmpPointBo.getKeyLongitude();
                    tempPointY = tmpPointBo.getKeyLatitude();
                } else {
                    double[] mercatorLocation = CodinCalculater.lonlatToMercator(location.getLongitude(), location.getLatitude());
                    double[] mercatorStart = CodinCalculater.lonlatToMercator(tempPointX, tempPointY);
                    double[] mercatorEnd = CodinCalculater.lonlatToMercator(tmpPointBo.getKeyLongitude(), tmpPointBo.getKeyLatitude());
                    pointToLineDis = CodinCalculater.pointToLine(
                            mercatorLocation[0],
                            mercatorLocation[1],
                            mercatorStart[0],
                            mercatorStart[1],
                            mercatorEnd[0],
                            mercatorEnd[1]);
                    drArrpointToLineDis.add(pointToLineDis);
                    tempPointX = tmpPointBo.getKeyLongitude();
                    tempPointY = tmpPointBo.getKeyLatitude();
                }
            }
            if (drArrpointToLineDis.size() > 0) {
                Collections.sort(drArrpointToLineDis);
                pointToLineDis = drArrpointToLineDis.get(0);
            }

        }
        return pointToLineDis;
    }


    /**
     * 计算当前位置到起点的距离
     *
     * @param location
     * @return
     */
    public double toStartPoint(Location location, String taskId) {
        // 0.0 is returned if loading the first key point throws.
        double toStartPointDis = 0.0;

        try {
            // Common.minPatrolLoction is global: once its longitude is nonzero it is reused for
            // later calls whatever taskId they pass.
            if (Common.minPatrolLoction[0] == 0) {        // 初始化最小片的起始点位置，用作起点
                Common.minPatrolLoction = keyPatrolPointsHelper
                        .getFirstKeyPointLocation(taskId);
            }
            double[] currentCoord = {location.getLongitude(),
                    location.getLatitude()};
            toStartPointDis = CodinCalculater.getDistanceBetweenPoints(currentCoord[0], currentCoord[1], Common.minPatrolLoction[0],
                    Common.minPatrolLoction[1]);
        } catch (DbException e) {
            CustomUtils.e("巡检页面-toStartPoint", e.getMessage());
        }
        return toStartPointDis;
    }

    /**
     * 根据待处理单ID，查询的临时必经点
     *
     * @return
     */
    public List<PathPointBo> getTempKeyPoints(String taskId) {
        // Null when the query throws; unlike the no-argument overload this ignores the upload flag
        // and the user code.
        List<PathPointBo> points = null;
        try {
            points = db.findAll(Selector.from(PathPointBo.class)
                    .where("task_id", "=", taskId).and(
                            "pass_key_point", "=",
                            1));

        } catch (DbException e) {
            CustomUtils.e("getTempKeyPoints", "出错：" + e.getMessage());
        }
        return points;
    }

}
