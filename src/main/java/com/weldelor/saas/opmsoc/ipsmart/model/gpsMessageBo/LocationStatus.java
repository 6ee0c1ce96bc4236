/*
 * Two location states, LOCAL and UPLOADED, with ordinals 0 and 1.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

public enum LocationStatus {
    LOCAL,
    UPLOADED
}
