/*
 * Checked exception with an optional detail message; both constructors just pass through to
 * Exception.
 */
package com.weldelor.saas.opmsoc.ipsmart.domain.exception;

public class MultipleLoginException extends Exception {
    
    public MultipleLoginException() {
        super();
    }
    
    public MultipleLoginException(String detailMessage) {
        super(detailMessage);
    }
}
