/*
 * Persists handling records for events, keyed by record_id, through the inherited xUtils db
 * handle. saveEventHandledRecord inserts or overwrites a whole record, while
 * updateEventHandledRecord rewrites only the is_upload column. Records can be read by id or by
 * event, with the event query ordered newest handle_time first. They can also be read by upload
 * flag, either a flag the caller supplies or the fixed YesNo.NO index. getInstance caches a single
 * instance.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.EventHandleRecordBo;
import com.weldelor.saas.opmsoc.ipsmart.model.YesNo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 事件处理记录表
 * 
 */
public class EventHandledRecordHelper extends TableHelper {

	private static EventHandledRecordHelper instance;

    public static EventHandledRecordHelper getInstance(Context context) {
        if (instance == null) {
            instance = new EventHandledRecordHelper(context);
        }
        return instance;
    }

    private EventHandledRecordHelper(Context context) {
        super(context);
    }

	/**
	 * 保存事件处理记录
	 */
	public void saveEventHandledRecord(EventHandleRecordBo eventHandleRecordBo) throws DbException {
		// Looks up by record_id first, so a repeated save overwrites the existing row instead of
		// adding another.
		EventHandleRecordBo existRecordBo = db.findFirst(Selector.from(EventHandleRecordBo.class).where("record_id", "=", eventHandleRecordBo.getRecordId()));
		if (existRecordBo == null) {
			db.save(eventHandleRecordBo);
		} else {
			db.update(eventHandleRecordBo, WhereBuilder.b("record_id", "=", eventHandleRecordBo.getRecordId()));
		}
	}

	/**
	 * 更新事件处理记录
	 */
	public void updateEventHandledRecord(EventHandleRecordBo eventHandleRecordBo) throws DbException {
		// Only is_upload is written; the rest of the passed object leaves the stored row
		// unchanged.
		db.update(eventHandleRecordBo, WhereBuilder.b("record_id", "=", eventHandleRecordBo.getRecordId()),"is_upload");
	}

	/**
	 * 查询未上传的事件记录
	 * @param isUpload
	 * @return
	 * @throws DbException 
	 */
	public List<EventHandleRecordBo> findNotUploadHandleRecord(int isUpload) throws DbException {
		// Matches whatever flag value the caller passes; the no-argument overload below fixes it
		// to YesNo.NO.
		List<EventHandleRecordBo> resultList = db.findAll(Selector.from(EventHandleRecordBo.class).where("is_upload", "=", isUpload));
		return resultList;
	}

	/**
	 * 通过记录ID查询事件处理记录
	 * @param recordId
	 * @return
	 * @throws DbException 
	 */
	public EventHandleRecordBo findEventHandledRecordById(String recordId) throws DbException {
		EventHandleRecordBo result = db.findFirst(Selector.from(EventHandleRecordBo.class).where("record_id", "=", recordId));
		return result;
	}

	/**
	 * 查询所有事件记录
	 * @return
	 * @throws DbException
	 */
	public List<EventHandleRecordBo> findAllEventHandledRecordList() throws DbException {
		List<EventHandleRecordBo> allRecord = db.findAll(Selector.from(EventHandleRecordBo.class));
		return allRecord;
	}

	/**
	 * 根据事件Id查询事件处理记录
	 * @param eventId
	 * @return
	 * @throws DbException
	 */
	public List<EventHandleRecordBo> findHandleRecordListByEventId(String eventId) throws DbException {
		// true in orderBy means descending, so the most recent handling record for the event is
		// first in the list.
		List<EventHandleRecordBo> result = db.findAll(Selector.from(EventHandleRecordBo.class)
				.where("event_id", "=", eventId)
				.orderBy("handle_time", true));
		return result;
	}

	/**
	 * 查询未上传的处理记录
	 * @return
	 * @throws DbException
	 */
	public List<EventHandleRecordBo> findNotUploadHandleRecord() throws DbException {
		// Gives the same result as the int overload called with YesNo.NO.getIndex().
		List<EventHandleRecordBo> result = db.findAll(Selector.from(EventHandleRecordBo.class)
				.where("is_upload", "=", YesNo.NO.getIndex()));
		return result;
	}

}
