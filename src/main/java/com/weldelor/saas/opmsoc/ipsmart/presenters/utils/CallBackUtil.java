/*
 * Provides a shared send callback for GPS path-point messages. Each call is counted and logged to
 * a file. A non-null message has its GPS data passed to the path-point helper so that matching
 * stored records are updated. Any failure is logged and not rethrown.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.utils;

import com.weldelor.saas.opmsoc.ipsmart.SAASIPSmartApplication;
import com.weldelor.saas.opmsoc.ipsmart.coreapi.tcp.ISendMessageCallback;
import com.weldelor.saas.opmsoc.ipsmart.domain.db.PathPointHelper;
import com.weldelor.saas.opmsoc.ipsmart.domain.utils.CustomUtils;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.BaseMsgBo;
import com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo.GPSInfoMsgBo;

/**
 * ClassName: CallBackUtil<br/>
 * Description: 回调处理类<br/>
 */

public class CallBackUtil {
    /**
     * Counts calls since the class loaded and appears only in the log line. It is incremented
     * before the null check, so null messages are counted too.
     */
    private static int index =0;
    private static String TAG = "CallBackUtil";
    /**
     * The helper is fetched once, when the class is first loaded, using the application context.
     */
    private static PathPointHelper pathPointHelper = PathPointHelper.getInstance(SAASIPSmartApplication.getContext());
    public static ISendMessageCallback sendMessageCallback = new ISendMessageCallback() {
        @Override
        public void sendMessageCallBack(BaseMsgBo gpsInfoMsgBo){
            //路径点回调
            index++;
            CustomUtils.writeToFile(TAG,"回调："+index+" --"+"路径点回调开始-gpsInfoMsgBo："+gpsInfoMsgBo);
            if (gpsInfoMsgBo!=null){
                try {
                    // This cast assumes the message is a GPSInfoMsgBo. Any other subtype throws
                    // ClassCastException, which the catch below logs.
                    GPSInfoMsgBo data = (GPSInfoMsgBo) gpsInfoMsgBo;
                    pathPointHelper.updateUnKeyValues(data.getData());
                    CustomUtils.writeToFile(TAG,"--sendMessageCallBack--"+"路径点回调处理完毕");
                } catch (Exception e) {
                    CustomUtils.e(TAG, "路径点上传回调-E："+e.getMessage());
                }
            }
        }
    };
}
