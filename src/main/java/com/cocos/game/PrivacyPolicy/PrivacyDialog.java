/*
 * Shows the dialog_privacy layout in a dialog that the back key and outside taps cannot cancel.
 */
package com.cocos.game.PrivacyPolicy;

import android.app.Dialog;
import android.content.Context;

import com.meltalor.gecaoyongshi.R;

/**
 * 隐私协议弹窗，只能通过“同意”或“不同意”按钮关闭
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_privacy);
        setCancelable(false);
    }
}
