/*
 * Implements the Dao persistence interface as a thin facade that forwards each call to a per-table
 * helper singleton. Most methods look their helper up from SAASIPSmartApplication's context on
 * every call instead of caching it, so patrol tasks, key patrol points, path points, photos,
 * events, handling records, passed points and ideas work on an instance from either constructor.
 * The station plan, device, task, point and item methods instead read six helper fields that only
 * the int-argument constructor fills. The two month-grouping methods are the only ones that add
 * logic, bucketing tasks under the date keys the helper reports for the requested period.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.IdeaBo;
import com.weldelor.saas.opmsoc.ipsmart.model.KeyPatrolPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PatrolTaskBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PhotoBo;
import com.weldelor.saas.opmsoc.ipsmart.model.PointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.PathPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.PlanDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationDeviceBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationItemBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPlanBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationPointBo;
import com.weldelor.saas.opmsoc.ipsmart.model.station.StationTaskBo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own apart from the station helper fields declared further down; everything
 * else lives in the helper singletons and the database behind them.
 */
public class DaoImpl implements Dao {

	/**
	 * Leaves the station helper fields null, so an instance made here should only serve the
	 * non-station methods.
	 */
	public DaoImpl() {
	}

	@Override
	public void savePatrolTaskList(List<PatrolTaskBo> taskList)
			throws DbException {
		// Fetches the patrol task helper singleton on each call and hands it the whole list in one
		// call; any DbException from the helper propagates to the caller.
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		patrolTaskHelper.savePatrolTask(taskList);
	}

	@Override
	public void savePatrolTask(PatrolTaskBo patrolTask) {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// Goes through saveOrUpdateTask rather than a plain save, and unlike the list variant
		// declares no DbException.
		patrolTaskHelper.saveOrUpdateTask(patrolTask);
	}

	@Override
	public boolean hasTheTask(String taskId) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// The helper's answer is passed straight through without any local check.
		return patrolTaskHelper.hasTheTask(taskId);
	}

	@Override
	public String getTaskNameById(String taskId) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.findTaskNameById(taskId);
	}

	@Override
	public List<PatrolTaskBo> getTaskDisOver() throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.getTaskDisOver();
	}
	@Override
	public List<PatrolTaskBo> getTempTaskDisUpload() throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.getTempTaskDisUpload();
	}
	
	@Override
	public List<PatrolTaskBo> getPatrolTaskList() throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// Uses the helper's unfiltered getTask query, with no task id or date argument.
		return patrolTaskHelper.getTask();
	}

	@Override
	public void saveKeyPatrolPointList(List<KeyPatrolPointBo> keyPatrolPointList) throws DbException {
		// Same per-call lookup pattern, here for the key patrol point helper.
		KeyPatrolPointsHelper keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
		keyPatrolPointsHelper.saveKeyPatrolPoint(keyPatrolPointList);
	}
	
	@Override
	public List<KeyPatrolPointBo> getKeyPatrolPointList(String taskId) throws DbException {
		KeyPatrolPointsHelper keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
		// Filtering by task id happens in the helper; the list is returned as the helper built it.
		return keyPatrolPointsHelper.getKeyPatrolPointByTask(taskId);
	}


	@Override
	public List<PathPointBo> getTempKeyPoints(String taskId) {
		PathPointHelper pathPointHelper = PathPointHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// Task-id overload; the int overload further down asks the helper for a count-limited
		// batch instead.
		return pathPointHelper.getTempKeyPoints(taskId);

	}
	@Override
	public void saveSinglePathPoint(PathPointBo pathPoint) {
	}

	@Override
	public void savePathPointList(List<PathPointBo> pathPointList) {
	}

	@Override
	public void savePhotoData(PhotoBo photoBo) throws DbException {
		// All photo methods share the photo data helper singleton; this one stores a single
		// PhotoBo.
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		photoDataHelper.savePhotoData(photoBo);
	}

	@Override
	public List<PhotoBo> findNotUploadPhoto() throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return photoDataHelper.findNotUploadPhoto();
	}

	@Override
	public void updatePhotoFlag(PhotoBo photoBo) throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		photoDataHelper.updatePhotoDataFlag(photoBo);
	}

	
	@Override
	public PhotoBo findPhotoDataByPath(String photoPath) throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// Whatever the helper returns, including null, reaches the caller unchanged.
		PhotoBo result = photoDataHelper.findPhotoDataByPath(photoPath);
		return result;
	}

	
	@Override
	public List<PhotoBo> findUploadFailedPhoto(String eventId) throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return photoDataHelper.findUplodFailedPhoto(eventId);
	}

	@Override
	public List<PhotoBo> findPhotoDataByIdAndTableName(String eventId, String tableName) throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return photoDataHelper.findPhotoDataByIdAndTableName(eventId, tableName);
	}

	@Override
	public List<PhotoBo> findPhotoByEventId(String eventId) throws DbException {
		PhotoDataHelper photoDataHelper = PhotoDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return photoDataHelper.findPhotoDataByEventId(eventId);
	}

	@Override
	public void saveEventData(EventBo eventBo) throws DbException {
		// All event methods share the event data helper singleton fetched per call.
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		eventDataHelper.saveEventData(eventBo);
	}

	@Override
	public void updateEventData(EventBo eventBo) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		eventDataHelper.updateEventData(eventBo);
	}

	@Override
	public void updateEventState(EventBo eventBo) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		eventDataHelper.updateEventState(eventBo);
	}
	
	@Override
	public List<EventBo> findAllEventData() throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return eventDataHelper.findEventDataList();
	}

	@Override
	public List<EventBo> findNotUploadEventData() throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// Supplies YesNo.NO's index as the upload flag filter, so callers never pass the stored
		// flag value themselves.
		return eventDataHelper.findNotUploadEvent(YesNo.NO.getIndex());
	}

	@Override
	public EventBo findEventByID(String eventId) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return eventDataHelper.findEventDataById(eventId);
	}

	@Override
	public List<EventBo> findProgressedEventDataByUploader(String uploader) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// The Dao's Progressed name maps onto the helper's processed query for the given uploader.
		return eventDataHelper.findProcessedEventDataByUploader(uploader);
	}

	@Override
	public List<EventBo> findProgressingEventDataByUploader(String uploader) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// Same pairing for events still in progress for the given uploader.
		return eventDataHelper.findProcessingEventDataByUploader(uploader);
	}

	@Override
	public void addPoint(PointBo point) throws DbException {
		// Passed points go through their own helper, separate from path points and key patrol
		// points.
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		passedPointHelper.addPoint(point);
		
	}

	@Override
	public List<PointBo> getPoints() throws DbException {
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		return passedPointHelper.getPoints();
	}

	@Override
	public List<PointBo> getPointsById(String taskId) throws DbException {
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		return passedPointHelper.getPointsById(taskId);
	}

	@Override
	public void deletePoints() throws DbException {
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// Unlike deletePointsById below, takes no task filter and hands the whole deletion to the
		// helper.
		passedPointHelper.deletePoints();
	}

	@Override
	public void deletePointsById(String taskId) throws DbException {
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		passedPointHelper.deletePointsById(taskId);
		
	}

	@Override
	public List<EventBo> findEventDataListByTaskId(String taskId) throws DbException {
		EventDataHelper eventDataHelper = EventDataHelper.getInstance(SAASIPSmartApplication.getContext());
		return eventDataHelper.findEventDataListByTaskId(taskId);
	}
	
	@Override
	public Long count() throws DbException {
		PassedPointHelper passedPointHelper = PassedPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// Counts through the passed point helper only, not patrol tasks or path points, and
		// returns its boxed Long.
		return passedPointHelper.count();
	}

	@Override
	public Map<String, List<PatrolTaskBo>> getTaskByMonthInspection(String date, String column) throws DbException {
		// Keyed by a date string from the helper's key list; each value holds the tasks whose date
		// equals that key.
		Map<String, List<PatrolTaskBo>> taskByMonthMap = new HashMap<String, List<PatrolTaskBo>>();
		
		//查找出某月所有巡检任务的日期
		List<String> keyList = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext())
				.getInspectionDateKey(date.substring(0,7),column);
		//查找出该月所有巡检任务
		List<PatrolTaskBo> taskBoList;
		// date must be at least seven characters, because the key query above cuts
		// date.substring(0,7) and throws StringIndexOutOfBoundsException on anything shorter. A
		// seven-character value loads the whole month's tasks; a longer one loads the tasks for
		// that exact date, while the keys still span the whole month.
		if (date.length()<=7) {
			taskBoList = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext()).getTaskByMonth(date,column);
		}else {
			taskBoList = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext()).getTaskByToday(date,column);
		}
		
		//将某月所有的任务放到对应的日期中
		for (String key : keyList) {
			// A fresh list per key; it enters the map only once a task matches, so keys with no
			// tasks never appear and no key maps to an empty list.
			List<PatrolTaskBo> mapTaskList = new ArrayList<PatrolTaskBo>();
			for (PatrolTaskBo bo : taskBoList) {
				// Null keys and null tasks are skipped rather than compared.
				if (bo == null || key == null) {
					continue;
				}
				// Exact string match between task date and key, so both must use the same format.
				// Example: keys A and B with tasks dated A, A and C yields {A: two tasks}; B is
				// absent and the C task is dropped because no key names it.
				if (bo.getTaskDate().equals(key)) {
					mapTaskList.add(bo);
					// Putting again on each match stores the same list object, so it changes
					// nothing; a duplicate key in keyList replaces the entry with an equal new
					// list.
					taskByMonthMap.put(key, mapTaskList);
				}
			}
		}
		// Logs how many date keys ended up with at least one task.
		CustomUtils.d("历史任务",""+taskByMonthMap.size()+"个");
		return taskByMonthMap;
	}

	@Override
	public Map<String, List<StationTaskBo>> getSTaskByMonth(String date, String column) {
		// Same bucketing as the patrol version, but through the sTaskHelper field, so it needs an
		// instance from the int-argument constructor.
		Map<String, List<StationTaskBo>> taskByMonthMap = new HashMap<String, List<StationTaskBo>>();
		
		//查找出某月所有巡检任务的日期
		List<String> keyList = sTaskHelper.getInspectionDateKey(date.substring(0,7),column);
		//查找出该月所有巡检任务
		List<StationTaskBo> taskBoList;
		if (date.length()<=7) {
			// column only shapes the key query; both station task queries take the date alone.
			taskBoList = sTaskHelper.getTaskByMonth(date);
		}else {
			taskBoList = sTaskHelper.getSTasksByDate(date);
		}
		
		//将某月所有的任务放到对应的日期中
		for (String key : keyList) {
			List<StationTaskBo> mapTaskList = new ArrayList<StationTaskBo>();
			for (StationTaskBo bo : taskBoList) {
				if (bo == null || key == null) {
					continue;
				}
				// Keys are compared with the first ten characters of the start time, so each
				// non-null task needs a start time of at least ten characters or substring throws;
				// a start time with a time-of-day suffix still lands under its day key.
				if (bo.getStartTime().substring(0,10).equals(key)) {
					mapTaskList.add(bo);
					taskByMonthMap.put(key, mapTaskList);
				}
			}
		}
		CustomUtils.d("历史任务",""+taskByMonthMap.size()+"个");
		return taskByMonthMap;
	}

	@Override
	public List<PatrolTaskBo> getTaskDisComplete() throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.getTaskDisComplete();
	}

	@Override
	public List<PatrolTaskBo> getPlanTaskDisUpload() throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.getPlanTaskDisUpload();
	}

	@Override
	public List<PatrolTaskBo> getDipUploadStartTimeTask() {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// Declares no DbException, unlike the other patrol task queries around it.
		return patrolTaskHelper.getDipUploadStartTimeTask();
	}

	@Override
	public void updateTaskIsUpload(PatrolTaskBo patrolTaskBo) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		patrolTaskHelper.updateTaskIsUpload(patrolTaskBo);
	}

	@Override
	public void updatePointNum(PatrolTaskBo taskBo) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		patrolTaskHelper.updatePointNum(taskBo);
	}

	@Override
	public void updateMileageAndTime(PatrolTaskBo taskBo) {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper
				.getInstance(SAASIPSmartApplication.getContext());
		// Declares no DbException, so the helper cannot throw that checked exception through this
		// path.
		patrolTaskHelper.updateMileageAndTime(taskBo);
	}

	@Override
	public List<PathPointBo> loadPointsByTaskId(String taskId) throws DbException {
		PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
		return  pathPointHelper.loadPointsByTaskId(taskId);
	}
	
	
	@Override
	public List<EventHandleRecordBo> findEventHandledRecordByEventId(String eventId) throws DbException {
		EventHandledRecordHelper eventHandledRecordHelper = EventHandledRecordHelper.getInstance(SAASIPSmartApplication.getContext());
		// Handling records use their own helper singleton, fetched per call like the event helper.
		return eventHandledRecordHelper.findHandleRecordListByEventId(eventId);
	}

	@Override
	public void saveEventHandledRecord(EventHandleRecordBo eventHandleRecordBo) throws DbException {
		EventHandledRecordHelper eventHandledRecordHelper = EventHandledRecordHelper.getInstance(SAASIPSmartApplication.getContext());
		eventHandledRecordHelper.saveEventHandledRecord(eventHandleRecordBo);
	}

	@Override
	public void updateEventHandledRecord(EventHandleRecordBo eventHandleRecordBo) throws DbException {
		EventHandledRecordHelper eventHandledRecordHelper = EventHandledRecordHelper.getInstance(SAASIPSmartApplication.getContext());
		eventHandledRecordHelper.updateEventHandledRecord(eventHandleRecordBo);
	}

	@Override
	public List<EventHandleRecordBo> findNotUploadEventHandledRecord() throws DbException {
		EventHandledRecordHelper eventHandledRecordHelper = EventHandledRecordHelper.getInstance(SAASIPSmartApplication.getContext());
		return eventHandledRecordHelper.findNotUploadHandleRecord();
	}

	@Override
	public long getPtrledPointCount(String taskId)
			throws DbException {
		KeyPatrolPointsHelper keyPatrolPointsHelper = KeyPatrolPointsHelper.getInstance(SAASIPSmartApplication.getContext());
		// Counts through the key patrol point helper; patroledPointNum further down counts station
		// points instead.
		return keyPatrolPointsHelper.getPtrledPointCount(taskId);
	}

	@Override
	public void insertValues(PathPointBo pathPointBo) throws DbException {
		PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// Path points are written one row at a time through insertValues.
		pathPointHelper.insertValues(pathPointBo);
	}

	@Override
	public List<PathPointBo> getKeyPointsByTaskId(String taskId) throws DbException {
		PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// Key points only, via loadKeyPointsByTaskId, whereas loadPointsByTaskId above uses the
		// helper's separate all-points query.
		return pathPointHelper.loadKeyPointsByTaskId(taskId);
	}

	@Override
	public long countPatrolTaskNum(String date, String column) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext());
		// Both date and column are handed on unchanged; how column selects the date field is up to
		// the helper.
		return patrolTaskHelper.countPatrolTaskNum(date,column);
	}

	@Override
	public List<PathPointBo> getTempKeyPoints(int num) throws DbException {
		PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// num is passed to getKeyPointsDisUp as is; no range check happens here.
		return pathPointHelper.getKeyPointsDisUp(num);
	}

	@Override
	public void updateKeyPointValues(List<Map<String, Object>> pointList) throws DbException {
		PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
		// The list of column maps goes to updatePointValues unchanged.
		pathPointHelper.updatePointValues(pointList);
	}

	@Override
	public PatrolTaskBo findTaskById(String taskId) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.findTaskById(taskId);
	}

	@Override
	public boolean checkTaskNameExist(String taskName) throws DbException {
		PatrolTaskHelper patrolTaskHelper = PatrolTaskHelper.getInstance(SAASIPSmartApplication.getContext());
		return patrolTaskHelper.checkTaskNameExist(taskName);
	}
	
	
	/**
	 * Station helper fields, null until the int-argument constructor assigns them; the station
	 * methods below read them without a null check.
	 */
	private SPlanHelper sPlanHelper;
	private SPlanDevHelper sPlanDevHelper;
	private SDeviceHelper sDeviceHelper;
	private STaskHelper sTaskHelper;
	private SPointHelper sPointHelper;
	private SItemHelper sItemHelper;
	
	/**
	 * Fetches each station helper singleton once and keeps it in its field, so station calls skip
	 * the per-call lookup the other methods do.
	 */
	public DaoImpl(int module){
		Context context = SAASIPSmartApplication.getContext();
		// On a new object each field is still null, so every check passes and every field gets its
		// singleton.
		if(sPlanHelper==null){
			sPlanHelper = SPlanHelper.getInstance(context);
		}
		if(sPlanDevHelper==null){
			sPlanDevHelper = SPlanDevHelper.getInstance(context);
		}
		if(sDeviceHelper==null){
			sDeviceHelper = SDeviceHelper.getInstance(context);
		}
		if(sTaskHelper==null){
			sTaskHelper = STaskHelper.getInstance(context);
		}
		if(sPointHelper==null){
			sPointHelper = SPointHelper.getInstance(context);
		}
		if(sItemHelper==null){
			sItemHelper = SItemHelper.getInstance(context);
		}
	}
	@Override
	public List<StationPlanBo> getSPLanList() {
		// From here on, station plan, device, task, point and item calls forward straight to the
		// cached helper fields.
		return sPlanHelper.getSPlanList();
	}
	@Override
	public void savePlans(List<StationPlanBo> planBos) {
		sPlanHelper.savePlans(planBos);
	}
	@Override
	public void savePlanDevs(List<PlanDeviceBo> planBos) {
		sPlanDevHelper.savePlanDevs(planBos);
	}
	@Override
	public void saveDevices(List<StationDeviceBo> deviceBos) {
		sDeviceHelper.saveDevices(deviceBos);
	}
	@Override
	public void saveTask(StationTaskBo taskBo) {
		sTaskHelper.saveTask(taskBo);
	}
	@Override
	public List<StationPointBo> savePoints(String taskId, String planId) {
		// Despite the save name it returns a list, which is the helper's result passed back to the
		// caller.
		return sPointHelper.savePoints(taskId,planId);
	}
	@Override
	public void updatePlanStatus(StationPlanBo planBo) {
		sPlanHelper.updatePlanStatus(planBo);
	}
	@Override
	public StationTaskBo getTaskById(String taskId) {
		return sTaskHelper.getTaskById(taskId);
	}
	@Override
	public List<StationPointBo> getPointsByTaskId(String taskId) {
		return sPointHelper.getPointsByTaskId(taskId);
	}
	@Override
	public void updatePoints(List<StationPointBo> pointBoList) {
		sPointHelper.updatePoints(pointBoList);
	}
	@Override
	public int patroledPointNum(String taskId) {
		// Returns an int count, while countSTaskNum below returns a long.
		return sPointHelper.patroledPointNum(taskId);
	}
	@Override
	public long countSTaskNum() {
		// Maps countSTaskNum onto the helper's getTaskCount, with no date or column filter.
		return sTaskHelper.getTaskCount();
	}
	@Override
	public void saveItems(List<StationItemBo> itemBos) {
		sItemHelper.saveItems(itemBos);
	}
	@Override
	public List<StationItemBo> getItemsByPointId(String poitnId) {
		return sItemHelper.getItemsByPointId(poitnId);
	}
	@Override
	public void updataTask(StationTaskBo taskBo) {
		sTaskHelper.updataTask(taskBo);
	}
	@Override
	public StationPointBo getNextPoint(String taskId, int currOrderIndex) {
		// currOrderIndex is the order position to continue from; choosing the next point is left
		// to the helper.
		return sPointHelper.getNextPoint(taskId,currOrderIndex);
	}
	@Override
	public void updatePoint(StationPointBo pointBo) {
		sPointHelper.updatePoint(pointBo);
	}
	@Override
	public StationDeviceBo getDeviceById(String currId) {
		return sDeviceHelper.getDeviceById(currId);
	}
	@Override
	public void updataTaskEndTime(StationTaskBo taskBo) {
		sTaskHelper.updataTaskEndTime(taskBo);
	}
	@Override
	public StationDeviceBo getDeviceByCode(String currCode) {
		// Looks a device up by its code, in contrast to getDeviceById above, which takes an id.
		return sDeviceHelper.getDeviceByCode(currCode);
	}

	@Override
	public void saveIdea(IdeaBo ideaBo) throws DbException {
		IdeaDataHelper ideaDataHelper = IdeaDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// Ideas go through their own helper singleton fetched per call, like the patrol and event
		// methods.
		ideaDataHelper.saveIdeaData(ideaBo);
	}


	@Override
	public void updateIdea(IdeaBo ideaBo) throws DbException {
		IdeaDataHelper ideaDataHelper = IdeaDataHelper.getInstance(SAASIPSmartApplication.getContext());
		ideaDataHelper.updateIdeaData(ideaBo);
	}

	@Override
	public List<IdeaBo> findNotUploadIdeaData(int isUpload) throws DbException {
		IdeaDataHelper ideaDataHelper = IdeaDataHelper.getInstance(SAASIPSmartApplication.getContext());
		// The upload flag to match comes from the caller, unlike findNotUploadEventData, which
		// fixes it to YesNo.NO.
		return ideaDataHelper.findNotUploadIdea(isUpload);
	}

	@Override
	public StationPlanBo getPlanById(String planId) throws DbException {
		// Declares DbException but reads the cached plan helper field, so it too needs the
		// int-argument constructor.
		return sPlanHelper.getPlanById(planId);
	}


}
