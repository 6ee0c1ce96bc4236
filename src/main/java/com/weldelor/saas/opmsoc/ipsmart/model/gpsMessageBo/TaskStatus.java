/*
 * Patrol states whose ordinals, 0 to 2, RELoginMsgBo sends as taskStatus.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

public enum TaskStatus {
    PREPARE_TO_PATROL,
    DURING_PATROL,
    PAUSE_PATROL
}
