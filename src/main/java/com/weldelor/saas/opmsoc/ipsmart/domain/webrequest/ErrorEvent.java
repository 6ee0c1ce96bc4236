/*
 * Defines string constants usable as error codes, each equal to its own name.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.webrequest;

public class ErrorEvent {

    public final static String PARAM_NULL = "PARAM_NULL";
    public final static String PARAM_ILLEGAL = "PARAM_ILLEGAL";

}
