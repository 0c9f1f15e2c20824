/*
 * Static helpers for ad reporting: channel values read from the packaged APK, the device's public
 * IP fetched in the background, and rewarded-video status reports posted to the game server.
 * getChannelInfo and requestIPThred fill the shared static fields mFirstchannel, mSubchannel and
 * mIP. sendPostVideoStatus reads those fields together with the device id given through
 * setDeviceId. A report sent before those calls finish carries empty strings, and the network work
 * runs on new threads so callers are not blocked.
 */
package com.cocos.game;

import android.os.Build;
import android.util.Log;

import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.qq.e.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ZTool {
    private static final String TAG = ZTool.class.getSimpleName();
    private static String mDeviceId = "";
    public static String mFirstchannel = "";
    public static String mIP = "";
    public static String mSubchannel = "";

    public static void setDeviceId(String deviceID) {
        mDeviceId = deviceID;
    }

    public static void getChannelInfo() {
        // Requires AppActivity.gActivity to be set. If no channel info is found (null), all
        // channel fields keep their empty defaults.
        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(AppActivity.gActivity.getApplicationContext());
        Log.i("getChannelInfo", " channelInfo " + channelInfo);
        if (channelInfo != null) {
            String channel = channelInfo.getChannel();
            String extraInfo = channelInfo.getExtraInfo();
            String firstchannel = WalleChannelReader.get(AppActivity.gActivity, "firstchannel");
            String subchannel = WalleChannelReader.get(AppActivity.gActivity, "subchannel");
            // Keys that come back as empty strings fall back to "1" for the first channel and "2"
            // for the sub channel.
            mFirstchannel = firstchannel.equals("") ? "1" : firstchannel;
            mSubchannel = subchannel.equals("") ? "2" : subchannel;
            Log.i("getChannelInfo", " getChannelInfo subchannel" + subchannel + " firstchannel:" + firstchannel);
        }
    }

    public static void sendPostVideoStatus(String platform, String status) throws IOException {
        // AppActivity.sendADDataToServer switches reporting off globally; when it is false,
        // nothing is logged or sent.
        if (!AppActivity.sendADDataToServer) {
            return;
        }
        String imei = mDeviceId;
        String model = Build.MODEL;
        String carrier = Build.MANUFACTURER;

        Log.i(TAG, "sendPost imei:" + imei
                + " model:" + model
                + " carrier:" + carrier
                + " eCPM:" + AppActivity.getEcpm()
                + " status:" + status
                + " mIP:" + mIP
                + " mFirstchannel:" + mFirstchannel
                + " mSubchannel:" + mSubchannel
        );
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .build();
        MediaType mediaTypeStatus = MediaType.parse("text/plain");
        // The report carries the values twice. Every field goes into the multipart form, and a
        // subset (without platform, adv_type or ecpm) goes into the query string of the reward
        // endpoint on port 5000.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imei", imei)
                .addFormDataPart("first_channel", mFirstchannel)
                .addFormDataPart("sub_channel", mSubchannel)
                .addFormDataPart("first_app", AppActivity.gActivity.getResources().getString(R.string.app_name))
                .addFormDataPart("brand", carrier)
                .addFormDataPart("model", model)
                .addFormDataPart("status", status)
                .addFormDataPart("ip", mIP)
                .addFormDataPart("platform", platform)
                .addFormDataPart("adv_type", "Reward")
                .addFormDataPart("ecpm", AppActivity.getEcpm())
                .build();
        Request request = new Request.Builder()
                .url("http://" + AppActivity.serverHost + ":5000/api/reward/video?imei=" + imei +
                        "&first_channel=" + mFirstchannel +
                        "&sub_channel=" + mSubchannel +
                        "&first_app=" + AppActivity.gActivity.getResources().getString(R.string.app_name) +
                        "&brand=" + carrier +
                        "&model=" + model +
                        "&status=" + status +
                        "&ip=" + mIP)
                .method("POST", body)
                .build();
        // The call runs on a new thread so the caller never waits for the network. The response is
        // closed without being read, and failures are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.newCall(request).execute().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The background thread writes mIP once the lookup ends. Until then mIP keeps its previous
     * value, which is "" at start.
     */
    public static void requestIPThred() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIP = sendGetCheckip();
                Log.i(TAG, "requestIPThred:" + mIP);
            }
        }).start();
    }

    private static String sendGetCheckip() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://checkip.amazonaws.com/");
            conn = (HttpURLConnection) url.openConnection();
            Log.i(TAG, "sendGet---1:");
            conn.setRequestMethod("GET");// 提交模式
            conn.setRequestProperty("User-Agent", "User-Agent");
            Log.i(TAG, "sendGet---3:");
            // 读取响应内容
            StringBuffer sb = new StringBuffer();
            // try-with-resources closes the reader. Lines are joined without separators, so a
            // single-line reply becomes the address string as it is.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            }
            Log.i(TAG, "获取ip:" + sb.toString());
            System.out.println(sb.toString());
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
