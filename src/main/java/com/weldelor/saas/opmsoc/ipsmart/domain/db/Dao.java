/*
 * Declares the operations the app needs from its local database and implements none of them. They
 * cover station inspection data (plans, tasks, points, plan devices, devices and items), patrol
 * tasks with key patrol points, track points, and events with their handling records, photos and
 * ideas. Objects go in through save and update methods and come back out through get, find and
 * count methods keyed by task, point, event, record or photo values. Failures surface only through
 * the xUtils DbException, on the methods that declare it.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.IdeaBo;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.lidroid.xutils.exception.DbException;

import java.util.List;
import java.util.Map;

/**
 * Every member is an abstract method. Only some declare DbException, so callers must catch it for
 * just those methods.
 */
public interface Dao {

    /**
     * Answers with a boolean for a string id. Unlike most station-task methods nearby, it declares
     * DbException.
     */
    boolean hasTheTask(String id) throws DbException;

    /**
     * Stores the StationPlanBo list that getSPLanList reads back and that getPlanById searches by
     * id.
     */
    void savePlans(List<StationPlanBo> plans);

    List<StationPlanBo> getSPLanList();

    /**
     * Takes the whole StationPlanBo and returns nothing, so callers get no result to check.
     */
    void updatePlanStatus(StationPlanBo plan);

    /**
     * saveTask, updataTask and updataTaskEndTime each take a full StationTaskBo, and none of them
     * declares an exception.
     */
    void saveTask(StationTaskBo task);

    void updataTask(StationTaskBo task);

    /**
     * Returns StationTaskBo lists grouped in a Map keyed by String, chosen by a date string and a
     * column name. getTaskByMonthInspection and countPatrolTaskNum take the same date and column
     * pair for patrol tasks.
     */
    Map<String, List<StationTaskBo>> getSTaskByMonth(String date, String column);

    void updataTaskEndTime(StationTaskBo task);

    /**
     * 保存配电所点位详细信息
     * 
     * @param taskId
     *            任务ID
     */
    List<StationPointBo> savePoints(String taskId, String planId);

    /**
     * Looks up by the same string task id that savePoints, getPointsByTaskId and getNextPoint
     * take.
     */
    StationTaskBo getTaskById(String taskId);

    /**
     * 保存路线轨迹点
     * 
     * @param pathPoints
     *            坐标、时间等信息
     */
    void savePathPointList(List<PathPointBo> pathPoints);

    /**
     * 保存单个点到数据库
     * 
     * @param point
     */
    void saveSinglePathPoint(PathPointBo point);

    /**
     * updatePoint writes back one of the returned StationPointBo objects, and updatePoints writes
     * back a whole batch of them.
     */
    List<StationPointBo> getPointsByTaskId(String taskId);

    void updatePoint(StationPointBo point);

    /**
     * 根据任务ID获取路径轨迹点信息
     * 
     * @param taskId
     *            任务ID
     */
    List<PathPointBo> getKeyPointsByTaskId(String taskId) throws DbException;

    /**
     * 保存计划设备
     * 
     * @param plans
     */
    void savePlanDevs(List<PlanDeviceBo> plans);

    /**
     * Devices stored here are the ones getDeviceByCode and getDeviceById return. Items stored by
     * saveItems are the ones getItemsByPointId returns.
     */
    void saveDevices(List<StationDeviceBo> device);

    void saveItems(List<StationItemBo> items);

    /**
     * Takes no argument, unlike deletePointsById, and works on the PointBo records that addPoint
     * adds and getPoints returns.
     */
    void deletePoints() throws DbException;

    List<PointBo> getPoints() throws DbException;

    void addPoint(PointBo point) throws DbException;

    /**
     * Shares its string id with getPointsById. That method returns a list, so one id can match
     * several PointBo records.
     */
    void deletePointsById(String id) throws DbException;

    List<PointBo> getPointsById(String id) throws DbException;

    /** 根据点位id获得项目列表 */
    List<StationItemBo> getItemsByPointId(String pointid);

    /** 根据ID获得计划 */
    StationPlanBo getPlanById(String id) throws DbException;

    /** 根据设备编码获取设备 */
    StationDeviceBo getDeviceByCode(String code);

    /** 根据设备ID获得设备 */
    StationDeviceBo getDeviceById(String id);

    /**************************************************************/
    /*************** 下面是网格员项目相关的数据库操作接口 *********************/

    /**************************************************************/
    /* 保存巡检任务 */
    void savePatrolTask(final PatrolTaskBo task);

    /* 保存关键巡检点 */
    void saveKeyPatrolPointList(List<KeyPatrolPointBo> keyPatrolPointList)
            throws DbException;

    /*** 更新未上传的任务完成时间 */
    void updateTaskIsUpload(PatrolTaskBo task) throws DbException;

    /*** 获取点位总数 */
    Long count() throws DbException;

    /**** 根据行程任务ID获取已巡检点位数 ***/
    long getPtrledPointCount(String taskId) throws DbException;

    /*** 根据任务id获取关键点列表 **/
    List<KeyPatrolPointBo> getKeyPatrolPointList(String id) throws DbException;

    /** 根据任务id获取任务 **/
    PatrolTaskBo findTaskById(String id) throws DbException;

    /** 获取未上传的巡检计划 **/
    List<PatrolTaskBo> getPlanTaskDisUpload() throws DbException;

    /** 获取未上传的临时任务 **/
    List<PatrolTaskBo> getTempTaskDisUpload() throws DbException;

    /** 获取最近月份未上传的巡检任务 */
    List<PatrolTaskBo> getDipUploadStartTimeTask() throws DbException;

    /** 获取前几个月的未上传计划 */
    List<PatrolTaskBo> getPatrolTaskList() throws DbException;

    /** 由任务ID获取任务名称 */
    String getTaskNameById(final String taskId) throws DbException;

    /************************************* 轨迹点相关信息 ************************************/

    /** 根据任务ID获取所有轨迹点 */
    List<PathPointBo> loadPointsByTaskId(final String taskId) throws DbException;

    /** 获取重要轨迹点 */
    List<PathPointBo> getTempKeyPoints(final String taskId);

    /** 获取指定数目的重要路径点 **/
    List<PathPointBo> getTempKeyPoints(int limt) throws DbException;

    /** 插入一条轨迹点信息 */
    void insertValues(PathPointBo point) throws DbException;

    /** 更新轨迹点信息 */
    void updateKeyPointValues(List<Map<String, Object>> list) throws DbException;

    /*************************************** 事件相关的接口 **************************************/

    /** 保存事件数据 */
    void saveEventData(EventBo event) throws DbException;

    /** 保存事件处理记录 */
    void saveEventHandledRecord(EventHandleRecordBo record) throws DbException;

    /**
     * updateEventData, updateEventHandledRecord and updateEventState work on the same EventBo and
     * EventHandleRecordBo types that saveEventData and saveEventHandledRecord store.
     */
    void updateEventData(EventBo event) throws DbException;

    void updateEventHandledRecord(EventHandleRecordBo record) throws DbException;

    /**
     * Receives the whole EventBo, even though only its state is named.
     */
    void updateEventState(EventBo event) throws DbException;

    /** 查找事件表中所有事件 */
    List<EventBo> findAllEventData() throws DbException;

    /** 查找事件正在进行的事件数据 */
    List<EventBo> findProgressingEventDataByUploader(String uploader)
            throws DbException;

    /** 查找已完成但未上传的事件数据 */
    List<EventBo> findProgressedEventDataByUploader(String uploader)
            throws DbException;

    /** 查找事件表中未上传的事件 */
    List<EventBo> findNotUploadEventData() throws DbException;

    /** 根据事件id获取事件数据 */
    EventBo findEventByID(String id) throws DbException;

    /**
     * Declares no DbException, unlike updatePointNum next to it, so an implementation cannot pass
     * storage failures on as checked exceptions.
     */
    void updateMileageAndTime(PatrolTaskBo task);

    void updatePointNum(PatrolTaskBo taskBo) throws DbException;

    /**
     * Returns an int, whereas getPtrledPointCount returns a long for a task id.
     */
    int patroledPointNum(String taskId);

    /** 获取事件上传失败的所有图片 **/
    List<PhotoBo> findUploadFailedPhoto(String recordId) throws DbException;

    /** 按月份获取巡检任务 **/
    Map<String, List<PatrolTaskBo>> getTaskByMonthInspection(String date, String column) throws DbException;

    /** 根据路径获取图片数据 **/
    PhotoBo findPhotoDataByPath(final String path) throws DbException;

    /** 根据id和表名获取图片数据 **/
    List<PhotoBo> findPhotoDataByIdAndTableName(String id, String tableName) throws DbException;

    /** 获取未上传的图片数据 **/
    List<PhotoBo> findNotUploadPhoto() throws DbException;

    /** 获取未上传的创意 **/
    List<IdeaBo> findNotUploadIdeaData(int isUpload) throws DbException;

    /** 获取未上传的事件处理记录 **/
    List<EventHandleRecordBo> findNotUploadEventHandledRecord() throws DbException;

    /** 保存照片数据信息 */
    void savePhotoData(PhotoBo photo) throws DbException;

    /** 更新照片数据信息 */
    void updatePhotoFlag(PhotoBo photo) throws DbException;

    /** 保存创意信息 */
    void saveIdea(IdeaBo idea) throws DbException;

    /** 更新创意信息 */
    void updateIdea(IdeaBo idea) throws DbException;

    /** 根据工单号查找事件处理表中的所有符合条件的事件 */
    List<EventHandleRecordBo> findEventHandledRecordByEventId(String id) throws DbException;

    /** 根据事件id获取图片数据 **/
    List<PhotoBo> findPhotoByEventId(String id) throws DbException;

    /** 根据任务ID获取事件 */
    List<EventBo> findEventDataListByTaskId(String id) throws DbException;

    /** 判断是否存在相同的任务名称 */
    boolean checkTaskNameExist(String name) throws DbException;

    /*******************************************************************************************/

    /** 获取已完成但是未上传的任务 */
    List<PatrolTaskBo> getTaskDisComplete() throws DbException;

    /** 获取已经结束的任务 */
    List<PatrolTaskBo> getTaskDisOver() throws DbException;

    /**
     * Counts with the date and column pair that getTaskByMonthInspection uses for grouping, and
     * returns a long like count and getPtrledPointCount do.
     */
    long countPatrolTaskNum(final String date, final String column) throws DbException;

    /** 数据库中相关任务个数 */
    long countSTaskNum();

    /** 保存从服务器获取的任务列表 */
    void savePatrolTaskList(List<PatrolTaskBo> taskList) throws DbException;

    /** 获取下一个巡检点 */
    StationPointBo getNextPoint(String taskId, int currOrderIndex);

    /** 批量更新巡检点 */
    void updatePoints(List<StationPointBo> pointBoList);

}
