/*
 * Base message that carries the op tag each subclass fixes through its constructor.
 */
package com.weldelor.saas.opmsoc.ipsmart.model.gpsMessageBo;

import com.google.gson.annotations.Expose;

public class BaseMsgBo {
    @Expose
    private String op = "";

    public BaseMsgBo(String opString) {
        op = opString;
    }

    public String getOp() {
        return op;
    }
}
