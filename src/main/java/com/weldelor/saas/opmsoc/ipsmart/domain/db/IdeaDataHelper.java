/*
 * Saves and reads opinion rows (IdeaBo) keyed by idea_id through the inherited xUtils db handle,
 * with one instance cached by getInstance. saveIdeaData picks insert or full update from a lookup,
 * and updateIdeaData always does a full update. findNotUploadIdea filters by the upload flag value
 * the caller passes.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.db;

import android.content.Context;

import com.weldelor.saas.opmsoc.ipsmart.model.IdeaBo;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

/**
 * 意见数据表
 * 
 */
public class IdeaDataHelper extends TableHelper {

	private static IdeaDataHelper instance;
	public static IdeaDataHelper getInstance(Context context){
		if(instance == null) {
			instance = new IdeaDataHelper(context);
		}
		return instance;
	}
	
	private IdeaDataHelper(Context context) {
		super(context);
	}
	
	/**
	 * 保存意见数据
	 */
	public void saveIdeaData(IdeaBo ideaBo) throws DbException {
		// The lookup makes this an upsert, so saving the same idea_id twice keeps a single row.
		IdeaBo existIdeaBo = db.findFirst(Selector.from(IdeaBo.class).where("idea_id", "=", ideaBo.getIdeaId()));
		if (existIdeaBo == null) {
			db.save(ideaBo);
		} else {
			db.update(ideaBo, WhereBuilder.b("idea_id", "=", ideaBo.getIdeaId()));
		}
	}
	
	/**
	 * 更新意见数据
	 * @param ideaBo
	 * @throws DbException
	 */
	public void updateIdeaData(IdeaBo ideaBo) throws DbException {
		// If no stored row has this idea_id, nothing is written; use saveIdeaData when the idea
		// may be new.
		db.update(ideaBo, WhereBuilder.b("idea_id", "=", ideaBo.getIdeaId()));
	}
	
	
	/**
	 * 查询未上传的意见数据
	 * @param isUpload
	 * @return
	 * @throws DbException 
	 */
	public List<IdeaBo> findNotUploadIdea(int isUpload) throws DbException {
		List<IdeaBo> resultList = db.findAll(Selector.from(IdeaBo.class).where("is_upload", "=", isUpload));
		return resultList;
	}
	
}
