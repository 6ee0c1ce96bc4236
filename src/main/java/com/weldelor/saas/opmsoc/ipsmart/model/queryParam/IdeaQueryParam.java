/*
 * Turns a feedback entry taken from an IdeaBo into a map with five upper-case keys: the idea id,
 * the idea text, the contact phone, the user code and the upload time. The constructor copies
 * these five values from the Bo, and getRequestParams writes each of them under its key.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.queryParam;

import com.weldelor.saas.opmsoc.ipsmart.model.IdeaBo;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取意见的参数
 *
 */
public class IdeaQueryParam extends BaseQueryParam {
    /**
     * 存储意见ID所用的key
     */
    private static final String KEY_IDEA_Id = "IDEA_ID";
    /**
     * 存储意见详情所用的key
     */
    private static final String KEY_IDEA = "IDEA";
    /**
     * 存储联系号所用的key
     */
    private static final String KEY_PHONE = "PHONE";
    /**
     * 存储上传时间所用的key
     */
    private static final String KEY_TIME = "UPLOAD_TIME";
    /**
     * 存储用户代码所用的key
     */
    private static final String KEY_USER_Code = "USER_CODE";

    private String ideaId;
    private String idea;
    private String contactPhone;
    private int hasUpolad;
    private String uploadTime;
    private String userCode;


    /**
     *
     * @param ideaBo 意见Bo
     */
    public IdeaQueryParam(IdeaBo ideaBo) {
        this.idea = ideaBo.getIdea();
        this.contactPhone = ideaBo.getContactPhone();
        this.ideaId = ideaBo.getIdeaId();
        // The Bo's time value becomes the UPLOAD_TIME parameter.
        this.uploadTime = ideaBo.getTime();
        this.userCode = ideaBo.getUserCode();
    }

    /**
     * 获取查询意见的参数列表
     *
     * @return 意见参数的Map
     */
    @Override
    public Map<String, String> getRequestParams() {
        // The keys are put in this order, but a HashMap keeps no order, so the order in which they
        // are sent depends on how the caller iterates.
        Map<String, String> param = new HashMap<>();
        param.put(KEY_IDEA_Id, ideaId);
        param.put(KEY_IDEA, idea);
        param.put(KEY_PHONE, contactPhone);
        param.put(KEY_USER_Code, userCode);
        param.put(KEY_TIME, uploadTime);
        return param;
    }

    @Override
    public String toString() {
        return "IdeaQueryParam{" +
                "ideaId='" + ideaId + '\'' +
                ", idea='" + idea + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", hasUpolad=" + hasUpolad +
                '\'' +
                ", uploadTime='" + uploadTime + '\'' +
                ", userCode='" + userCode + '\'' +
                '}';
    }
}
