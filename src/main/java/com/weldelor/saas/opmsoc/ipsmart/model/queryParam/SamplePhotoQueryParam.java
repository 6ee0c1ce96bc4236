/*
 * Builds the query for sample photos from a photo code, a service id and file category taken from
 * a ServParamEnum, an event id, a user code and an item code. getRequestParams always writes seven
 * keys. The id, DATA_ID, taskId, userCode and itemCode keys get an empty string in place of null,
 * while the service id and file category pass through with no check.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.ServParamEnum;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询取样照片的附加方法
 */
public class SamplePhotoQueryParam extends BaseQueryParam {

    private static final String KEY_ID = "id";
    private static final String KEY_SERV_ID = "SERV_ID";
    private static final String KEY_FILE_CAT = "FILE_CAT";
    /**
     * The event id is sent under the key DATA_ID.
     */
    private static final String KEY_EVENT_ID = "DATA_ID";
    private static final String KEY_TASK_ID = "taskId";
    private static final String KEY_USER_CODE = "userCode";
    private static final String KEY_ITEM_CODE = "itemCode";


    @Expose
    private String id;
    @Expose
    private String mServId;
    @Expose
    private String mFileCat;
    @Expose
    private String mEventId;
    @Expose
    private String mTaskId;
    @Expose
    private String mUserCode;
    @Expose
    private String mItemCode;


    /**
     * servParamEnum must not be null, because its getters are called here. The other arguments may
     * be null.
     */
    public SamplePhotoQueryParam(String photoCode, ServParamEnum servParamEnum, String eventId, String userCode, String itemCode) {
        this.id = photoCode;
        this.mServId = servParamEnum.getServId();
        this.mFileCat = servParamEnum.getFileCat();
        this.mEventId = eventId;
        this.mUserCode = userCode;
        this.mItemCode = itemCode;
    }

    @Override
    public Map<String, String> getRequestParams() {
        Map<String, String> param = new HashMap<>();

        // Null becomes "", so a null photo code gives id="" rather than a null value. The same
        // rule is applied to each of the four keys that follow.
        if (id == null) {
            param.put(KEY_ID, "");
        } else {
            param.put(KEY_ID, id);
        }
        // The service id and file category are passed through as the enum gives them, with no null
        // check.
        param.put(KEY_SERV_ID, mServId);
        param.put(KEY_FILE_CAT, mFileCat);
        if (mEventId == null) {
            param.put(KEY_EVENT_ID, "");
        } else {
            param.put(KEY_EVENT_ID, mEventId);
        }

        if (mTaskId == null) {
            param.put(KEY_TASK_ID, "");
        } else {
            param.put(KEY_TASK_ID, mTaskId);
        }
        if (mUserCode == null) {
            param.put(KEY_USER_CODE, "");
        } else {
            param.put(KEY_USER_CODE, mUserCode);
        }
        if (mItemCode == null) {
            param.put(KEY_ITEM_CODE, "");
        } else {
            param.put(KEY_ITEM_CODE, mItemCode);
        }
        return param;


    }
}
