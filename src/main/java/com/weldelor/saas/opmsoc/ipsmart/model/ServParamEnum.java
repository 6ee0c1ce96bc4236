/*
 * Each constant bundles a service's display name, service ID, attachment category and local table
 * name, so code can pick all four from one value.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

public enum ServParamEnum {
    EVENT_SERV("事件服务","OPMS_EVENT","CDP_ATTACH","CPDCP_IPSMART_EVENT_DATA"),
    EVENT_HANDLE_SERV("事件处理服务","OPMS_EVENTATTACH_RECORD","ATTACH_IMG","CPDCP_IPSMART_EVENT_HANDLE_RECORD"),
    IDEA_SERV("意见反馈服务","OPMS_IDEA","CDP_ATTACH","CPDCP_IPSMART_IDEA"),
    POINT_SERV("巡检点服务","OPMS_SXJ_DEV_RECORD","CDP_ATTACH","CPDCP_IPSMART_ST_PATROL_POINT");

    //服务名字
    private String name;
    //服务ID
    private String servId;
    //文件附件种类
    private String fileCat;
    //服务对应的数据表名字
    private String appTableName;

    /**
     * Arguments follow the order name, service ID, file category, table name.
     */
    private ServParamEnum(String name , String servId,String fileCat,String appTableName ){
        this.name = name ;
        this.servId = servId;
        this.fileCat = fileCat;
        this.appTableName = appTableName;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters mutate the single shared constant, so a change is seen by every user of that
     * constant for the rest of the process.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getServId() {
        return servId;
    }

    public void setServId(String servId) {
        this.servId = servId;
    }

    public String getFileCat() {
        return fileCat;
    }

    public void setFileCat(String fileCat) {
        this.fileCat = fileCat;
    }

    public String getAppTableName() {
        return appTableName;
    }

    public void setAppTableName(String appTableName) {
        this.appTableName = appTableName;
    }
}
