/*
 * Gates app launch on privacy consent. On creation it hides the system bars, then compares the
 * stored consent flag, and the version saved with it, against the installed version code. If
 * consent was given for this exact version, it goes straight to AppActivity. Otherwise it shows a
 * dialog whose tips text links to the terms and privacy pages. Either dialog button saves the
 * current version; only the enter button stores consent as true and opens AppActivity, while exit
 * stores false and finishes.
 */
package com.cocos.game.PrivacyPolicy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.meltalor.gecaoyongshi.R;

public class MainActivity extends Activity {
    /**
     * Preference keys shared by check() and the dialog buttons. Changing either one means check()
     * sees only the defaults, so consent is asked for again.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";
    /**
     * versionCode is the version saved with the last answer and currentVersionCode is the
     * installed one. check() fills both before any button writes currentVersionCode back.
     */
    private long versionCode;
    private long currentVersionCode;
    private boolean isCheckPrivacy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Passing false hides the navigation and status bars before the dialog appears.
        controlBottomNavigation(false);
        check();
    }

    private void check() {
        currentVersionCode = AppUtil.getAppVersionCode(this);
        // The defaults make a first launch look like no consent for version 0, so the dialog is
        // shown. The casts expect a Long and a Boolean, which matches what the buttons write.
        versionCode = (long) SPUtil.get(this, SP_VERSION_CODE, 0L);
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
        // Both conditions are needed. Agreeing on version 3 and then updating to version 4 gives 3
        // != 4, so the dialog returns even though the flag is true.
        if (isCheckPrivacy && versionCode == currentVersionCode) {
            // 已经同意最新的隐私协议，跳过隐私协议校验，进入主页面逻辑
            Intent intent = new Intent(this, AppActivity.class);
            // NEW_TASK with CLEAR_TASK starts AppActivity in a fresh task and drops this activity,
            // so Back does not return to the consent screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            showPrivacy();
        }
    }

    private void showPrivacy() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        TextView tv_privacy_tips = privacyDialog.findViewById(R.id.tv_privacy_tips);
        TextView btn_exit = privacyDialog.findViewById(R.id.btn_exit);
        TextView btn_enter = privacyDialog.findViewById(R.id.btn_enter);
        privacyDialog.show();
        String tips = getResources().getString(R.string.privacy_tips);
        String textKey1 = getResources().getString(R.string.privacy_tips_key1);
        String textKey2 = getResources().getString(R.string.privacy_tips_key2);
        // Both key phrases must occur inside tips, and the spans use their first occurrence. For
        // example, a 4-character key found at index 10 gives start 10 and end 14, covering
        // characters 10 to 13.
        int start1 = tips.indexOf(textKey1);
        int end1 = start1 + textKey1.length();
        int start2 = tips.indexOf(textKey2);
        int end2 = start2 + textKey2.length();

        SpannableString spannableString = new SpannableString(tips);
        // Each key range gets a colour, an 18 dip text size (the true flag selects dip units) and
        // a click action.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(18, true), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, TermsActivity.class);
                startActivity(intent);
            }

            // Overriding without calling super skips the default link colour and underline. The
            // blue ForegroundColorSpan therefore shows, with no underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // 将TextView的highlight色改成透明色
        tv_privacy_tips.setHighlightColor(Color.TRANSPARENT);
        // 一定要设置该属性，否则无法响应点击事件
        tv_privacy_tips.setMovementMethod(LinkMovementMethod.getInstance());
        tv_privacy_tips.setText(spannableString);

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = privacyDialog.getWindow().getAttributes();
        // The dialog width is 80% of the display width; for example, 1080 px gives 864.
        p.width = (int) (d.getWidth() * 0.8);
        privacyDialog.getWindow().setAttributes(p);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                // Even on refusal the current version is saved, but the flag is false, so the next
                // launch fails the check and shows the dialog again.
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                // 将是否同意标志持久化到sp中
                SPUtil.put(MainActivity.this, SP_PRIVACY, false);
                // 销毁当前Activity，退出程序
                finish();
            }
        });

        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyDialog.dismiss();
                SPUtil.put(MainActivity.this, SP_VERSION_CODE, currentVersionCode);
                // 将是否同意标志持久化到sp中
                SPUtil.put(MainActivity.this, SP_PRIVACY, true);
                // 跳转到主界面
                Intent intent = new Intent(MainActivity.this, AppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示或隐藏手机底部虚拟按键栏
     *
     * @param isShow true显示false隐藏
     */
    private void controlBottomNavigation(boolean isShow) {
        if (isShow) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            // IMMERSIVE keeps the bars hidden until the user swipes in from the screen edge.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }
}
