/*
 * Shows the privacy policy page in a WebView created in code and placed in a container, with a
 * close button that finishes the activity. The page address is built from AppActivity.serverHost
 * plus the company name, email and address string resources, each URL-encoded as a query
 * parameter. onDestroy removes the WebView from its container and then destroys it.
 */
package com.cocos.game.PrivacyPolicy;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cocos.game.AppActivity;
import com.meltalor.gecaoyongshi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PrivacyPolicyActivity extends Activity {
    private FrameLayout web_view_container;
    private WebView web_view;
    // 简体中文语言环境
    private final String LANGUAGE_CN = "zh-CN";
    private static final String TAG = PrivacyPolicyActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Button btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView() {
        web_view_container = findViewById(R.id.web_view_container);
        // The WebView is built with the application context rather than the activity and added to
        // the container here. onDestroy later detaches and destroys it.
        web_view = new WebView(getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        web_view.setLayoutParams(layoutParams);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        web_view.setWebViewClient(new WebViewClient());
        web_view_container.addView(web_view);
        WebSettings webSettings = web_view.getSettings();

        webSettings.setJavaScriptEnabled(true);
        String language = AppUtil.getLanguage(this);
        Log.i(TAG, "当前语言：" + language);
        String companyName = this.getResources().getString(R.string.company_name);
        String CompanyEmail = this.getResources().getString(R.string.company_email);
        String CompanyAddress = this.getResources().getString(R.string.company_address);

        try {
            // URLEncoder turns spaces into '+', so each value is then rewritten with %20; for
            // example, "A B" becomes "A+B" and then "A%20B". A literal plus is already encoded as
            // %2B, so this replacement does not touch it.
            companyName = URLEncoder.encode(companyName, "UTF-8");
            companyName = companyName.replaceAll("\\+", "%20");
            CompanyEmail = URLEncoder.encode(CompanyEmail, "UTF-8");
            CompanyEmail = CompanyEmail.replaceAll("\\+", "%20");
            CompanyAddress = URLEncoder.encode(CompanyAddress, "UTF-8");
            CompanyAddress = CompanyAddress.replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available in Java, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
        String url = "http://" + AppActivity.serverHost + "/privacy/juliang.html?company=" + companyName + "&email=" + CompanyEmail + "&address=" + CompanyAddress;
        Log.e(TAG, "url:" + "  " + url);

        if (LANGUAGE_CN.equals(language)) {
            web_view.loadUrl(url);
        } else {
            web_view.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from the view tree first, then released.
        web_view_container.removeAllViews();
        web_view.destroy();
    }
}
