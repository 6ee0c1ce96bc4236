/*
 * Stores an idea with a contact phone as a row of the CPDCP_IPSMART_IDEA table through xUtils
 * database annotations. It is Serializable, so it can be passed whole between components. Each
 * field maps to a named column. Both constructors that take arguments start the record as not
 * uploaded, using the index of YesNo.NO.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * The table name comes from TABLE_NAME, so renaming that constant renames the table this mapping
 * reads and writes.
 */
@Table(name = IdeaBo.TABLE_NAME)
public class IdeaBo implements Serializable {

    public static final String TABLE_NAME = "CPDCP_IPSMART_IDEA";

    @Id(column = "id")
    private int rowID;//表主键
    @Id(column = "idea_id")
    private String ideaId;
    @Column(column = "idea")
    private String idea;
    @Column(column = "contact_phone")
    private String contactPhone;
    /**
     * Holds an int index from YesNo rather than a boolean, matching what both argument
     * constructors store.
     */
    @Column(column = "is_upload")
    private int isUpload;
    @Column(column = "time")
    private String time;
    @Column(column = "user_code")
    private String userCode;

    public IdeaBo() {
    }

    ;

    /**
     * Leaves ideaId, time and userCode null and rowID at 0; only the text, phone and upload flag
     * are set.
     */
    public IdeaBo(String idea, String contactPhone) {
        this.idea = idea;
        this.contactPhone = contactPhone;
        this.isUpload = YesNo.NO.getIndex();
    }

    /**
     * Fills every mapped field except rowID, which stays 0.
     */
    public IdeaBo(String ideaId, String idea, String contactPhone, String time, String userCode) {
        this.ideaId = ideaId;
        this.idea = idea;
        this.contactPhone = contactPhone;
        this.time = time;
        this.userCode = userCode;
        this.isUpload = YesNo.NO.getIndex();
    }

    public int getRowID() {
        return rowID;
    }

    public void setRowID(int rowID) {
        this.rowID = rowID;
    }

    public String getIdeaId() {
        return ideaId;
    }

    public void setIdeaId(String ideaId) {
        this.ideaId = ideaId;
    }

    public String getIdea() {
        return idea;
    }

    public void setIdea(String idea) {
        this.idea = idea;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    @Override
    public String toString() {
        return "FeedbackBo{" +
                "rowID=" + rowID +
                ", ideaId='" + ideaId + '\'' +
                ", idea='" + idea + '\'' +
                ", contactPhone='" + contactPhone + '\'' +
                ", isUpload='" + isUpload + '\'' +
                ", time='" + time + '\'' +
                ", userCode='" + userCode + '\'' +
                '}';
    }
}
