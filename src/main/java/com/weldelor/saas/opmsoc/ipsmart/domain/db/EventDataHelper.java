/*
 * Stores and reads event rows through the inherited xUtils db handle, and each row is identified
 * by its event_id column. Writes come in three strengths: saveEventData inserts or fully
 * overwrites a row, updateEventData fully overwrites an existing row, and updateEventState
 * rewrites only event_state. Reads filter by upload flag, by id or by task, or by uploader plus a
 * ProcessState index; the uploader queries return the newest events first. getInstance caches one
 * instance, built from the first Context it is given.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.EventBo;
import com.weldelor.saas.opmsoc.ipsmart.model.ProcessState;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 事件数据表
 * 
 */
public class EventDataHelper extends TableHelper {

	private static EventDataHelper instance;
	/**
	 * Lazily creates the shared helper on the first call; later calls return it and ignore the
	 * Context they pass.
	 */
	public static EventDataHelper getInstance(Context context){
		if(instance == null) {
			instance = new EventDataHelper(context);
		}
		return instance;
	}
	
	private EventDataHelper(Context context) {
		super(context);
	}
	
	/**
	 * 保存事件数据
	 */
	public void saveEventData(EventBo eventBo) throws DbException {
		// Upsert keyed on event_id: the lookup decides between insert and update, so saving the
		// same id twice leaves one row rather than two.
		EventBo existEventBo = db.findFirst(Selector.from(EventBo.class).where("event_id", "=", eventBo.getEventId()));
		if (existEventBo == null) {
			db.save(eventBo);
		} else {
			db.update(eventBo, WhereBuilder.b("event_id", "=", eventBo.getEventId()));
		}
	}
	
	/**
	 * 更新事件数据
	 * @param eventBo
	 * @throws DbException
	 */
	public void updateEventData(EventBo eventBo) throws DbException {
		// If no stored row has this event_id, nothing is written; use saveEventData when the event
		// may be new.
		db.update(eventBo, WhereBuilder.b("event_id", "=", eventBo.getEventId()));
	}
	
	/**
	 * 更新事件状态数据
	 * @param eventBo
	 * @throws DbException
	 */
	public void updateEventState(EventBo eventBo) throws DbException {
		// Only the event_state column is written, so other fields of eventBo do not change the
		// stored row.
		db.update(eventBo, WhereBuilder.b("event_id", "=", eventBo.getEventId()), "event_state");
	}
	
	/**
	 * 查询未上传的事件数据
	 * @param isUpload
	 * @return
	 * @throws DbException 
	 */
	public List<EventBo> findNotUploadEvent(int isUpload) throws DbException {
		// The caller supplies the flag value, so the result is the not-uploaded set only when the
		// not-uploaded index is passed.
		List<EventBo> resultList = db.findAll(Selector.from(EventBo.class).where("is_upload", "=", isUpload));
		return resultList;
	}
	
	/**
	 * 通过事件ID查询事件
	 * @param eventId
	 * @return
	 * @throws DbException 
	 */
	public EventBo findEventDataById(String eventId) throws DbException {
		EventBo result = db.findFirst(Selector.from(EventBo.class).where("event_id", "=", eventId));
		return result;
	}
	
	/**
	 * 查询所有事件
	 * @return
	 * @throws DbException
	 */
	public List<EventBo> findEventDataList() throws DbException {
		List<EventBo> allEventData = db.findAll(Selector.from(EventBo.class));
		return allEventData;
	}

	/**
	 * 查询处理完成的事件数据
	 * @param uploader
	 * @return
	 * @throws DbException
	 */
	public List<EventBo> findProcessedEventDataByUploader(String uploader) throws DbException {
		// The boolean in orderBy requests descending order, so the latest event_time comes first;
		// only rows whose state equals the PROCESSED index are returned.
		List<EventBo> result = db.findAll(Selector.from(EventBo.class)
				.where("event_uploader", "=", uploader)
				.and("event_state", "=", ProcessState.PROCESSED.getIndex())
				.orderBy("event_time", true));
		return result;
	}

    /**
     * 查询处理中的事件数据
     * @param uploader
     * @return
     * @throws DbException
     */
    public List<EventBo> findProcessingEventDataByUploader(String uploader) throws DbException {
        // Same query as the processed list, but it matches the PROCESSING index instead.
        List<EventBo> result = db.findAll(Selector.from(EventBo.class)
                .where("event_uploader", "=", uploader)
                .and("event_state", "=", ProcessState.PROCESSING.getIndex())
                .orderBy("event_time", true));
        return result;
    }

	/**
	 * 查询一个任务下的异常事件
	 * @param taskId
	 * @return
	 * @throws DbException
	 */
	public List<EventBo> findEventDataListByTaskId(String taskId) throws DbException {
		// Returns every event stored under the task, whatever its state or upload flag.
		List<EventBo> allEventData = db.findAll(Selector.from(EventBo.class).where("task_id", "=", taskId));
		return allEventData;
	}
}
