/*
 * Three patrol states, ordinals 0 to 2, matching TaskStatus constant for constant.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

public enum LocationTaskStatus {
    PREPARE_TO_PATROL,
    DURING_PATROL,
    PAUSE_PATROL
}
