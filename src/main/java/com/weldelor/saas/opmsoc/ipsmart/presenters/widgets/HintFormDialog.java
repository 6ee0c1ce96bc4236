/*
 * Shows a StandardDialog in its text form, with the given title and the tip as its body.
 */
package com.weldelor.saas.opmsoc.ipsmart.presenters.widgets;

import android.content.Context;

/**
 * 文字提示框：标题加提示信息
 */
public class HintFormDialog extends StandardDialog {

    public HintFormDialog(Context context, String title, String tip) {
        super(context, title, DIALPG_TYPE_TEXT, tip);
    }
}
