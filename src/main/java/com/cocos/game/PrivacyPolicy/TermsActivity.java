/*
 * Shows the activity_terms layout, and its close button finishes the activity, returning to the
 * one below it in the back stack.
 */
package com.cocos.game.PrivacyPolicy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.meltalor.gecaoyongshi.R;

/**
 * 用户协议
 */
public class TermsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
