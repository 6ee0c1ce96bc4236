/*
 * Generic callback that hands back either a typed result or an error code with a message.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.webrequest;

public interface ActionCallbackListener<T> {

    void onSuccess(T data);

    void onFailure(String errorEvent, String message);
}
