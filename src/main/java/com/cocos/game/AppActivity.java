package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.cocos.game.ad_ylh.VideoYLH;

/**
 * The game's activity. The Cocos engine that draws the game is not part of this project, so it
 * extends Activity and holds the ids, settings and entries that the other classes read.
 */
public class AppActivity extends Activity {
    /**
     * Both are set to the same instance in onCreate; an AppActivity created later replaces them.
     */
    public static Activity gActivity;
    public static AppActivity gAppactivity;
    // 优量汇 ids: placeholders, replace them with the app's real ids
    public static String YLHAppID = "1234567890";
    public static String YLHVideoID = "1234567890123456";
    public static boolean sendADDataToServer = true;
    // Host of the report server and the privacy page
    public static String serverHost = "203.0.113.10";
    private static String ecpm = "0";
    private static VideoYLH videoYLH;

    public static String getEcpm() {
        return ecpm;
    }

    public static void setEcpm(String value) {
        ecpm = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gActivity = this;
        gAppactivity = this;
        // The ANDROID_ID read here is what the reward report sends as its imei field.
        ZTool.setDeviceId(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        ZTool.getChannelInfo();
        ZTool.requestIPThred();
        videoYLH = new VideoYLH();
    }

    /**
     * Called from the game's script through the JS bridge.
     */
    public static void showRewardedVideoAd() {
        // videoYLH is set only in onCreate, so calling this before any AppActivity was created
        // throws a NullPointerException.
        videoYLH.showRewardedVideoAd();
    }
}
