/*
 * String constants naming the out-of-scope, overspeed, RFID and voice switches plus SetNotify, so
 * every reader and writer uses one spelling.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

/**
 * 开关量名称
 *
 */
public class SwitchNames {
    /** 超出范围开关量名称 */
    public static final String OVER_SCOPE_SWITCH_IS_ON="isOverScope";
    /** 超速告警开关量名称 */
    public static final String OVER_SPEED_SWITCH_IS_ON="isOverSpeed";
    /** RFID开关量名称 */
    public static final String RFID_SWITCH_IS_ON="rfid";
    /**语音播报开关量名称 */
    public static final String VOICE_SWITCH_IS_ON="voice";

    public static final String SET_NOTIFY = "SetNotify";
}
