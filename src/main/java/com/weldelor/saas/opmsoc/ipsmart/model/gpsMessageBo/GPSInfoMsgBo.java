/*
 * Batch message typed MT_GPS_INFOS whose data list holds several PathPointBo points; data stays
 * null until setData is called.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

import java.util.List;

public class GPSInfoMsgBo extends BaseMsgBo {
    @Expose
    private List<PathPointBo> data;

    public GPSInfoMsgBo() {
        super(MessageTypes.MT_GPS_INFOS);
    }

    public List<PathPointBo> getData() {
        return data;
    }

    public void setData(List<PathPointBo> data) {
        this.data = data;
    }
}
