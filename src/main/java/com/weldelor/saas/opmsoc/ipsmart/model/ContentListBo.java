/*
 * Models a named, coded item with a list of named, coded sub-items, in a shape Gson can map field
 * by field. Every field carries @Expose, so a Gson instance that excludes unexposed fields still
 * reads and writes both levels. toString prints the item and its sub-items, skipping the list when
 * it is null.
 */
package com.weldelor.saas.opmsoc.ipsmart.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ContentListBo {
    @Expose
    private String NAME;
    @Expose
    private String CODE;
    @Expose
    private List<SubContentListBo> SUBITEM;

    public ContentListBo() {
        super();
    }

    /**
     * The copy takes the same SUBITEM list object, not a new list, so adding or removing sub-items
     * through either instance changes both. A null item throws NullPointerException.
     */
    public ContentListBo(ContentListBo item) {
        this.NAME = item.getNAME();
        this.CODE = item.getCODE();
        this.SUBITEM = item.getSUBITEM();
    }

    public ContentListBo(String NAME, String CODE, List<SubContentListBo> SUBITEM) {
        this.NAME = NAME;
        this.CODE = CODE;
        this.SUBITEM = SUBITEM;
    }

    /**
     * Declared static, so Gson can create instances without an enclosing ContentListBo.
     */
    public static class SubContentListBo {
        @Expose
        private String NAME;
        @Expose
        private String CODE;

        public SubContentListBo() {
        }

        public SubContentListBo(String NAME, String CODE) {
            this.NAME = NAME;
            this.CODE = CODE;
        }

        public String getNAME() {
            return NAME;
        }

        public void setNAME(String NAME) {
            this.NAME = NAME;
        }

        public String getCODE() {
            return CODE;
        }

        public void setCODE(String CODE) {
            this.CODE = CODE;
        }

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer("SubContentListBo{");
            str.append("NAME='" + NAME + "'");
            str.append(", CODE='" + CODE + "'");
            str.append('}');
            return str.toString();
        }
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public String getCODE() {
        return CODE;
    }

    public void setCODE(String CODE) {
        this.CODE = CODE;
    }

    public List<SubContentListBo> getSUBITEM() {
        return SUBITEM;
    }

    public void setSUBITEM(List<SubContentListBo> SUBITEM) {
        this.SUBITEM = SUBITEM;
    }

    @Override
    public String toString() {
        StringBuffer str = new StringBuffer("ContentListBo{");
        str.append("NAME='" + NAME + "'");
        str.append(", CODE='" + CODE + "'");
        // Without this check a null list would print as "null"; with it, the SUBITEM label is left
        // out entirely.
        if (SUBITEM != null) {
            str.append(", SUBITEM=" + SUBITEM.toString());
        }
        str.append('}');
        return str.toString();

    }
}
