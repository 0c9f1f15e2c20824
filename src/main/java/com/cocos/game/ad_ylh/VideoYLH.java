/*
 * Initializes the ad SDK with the app ID stored on AppActivity, then loads rewarded videos on
 * request. Construct it first, because showRewardedVideoAd relies on that setup. If the app ID is
 * empty, the constructor returns before any SDK setup. Each request creates a RewardVideoAD whose
 * callbacks go to a YLHRewardADListener, and that listener shows the ad once it loads and clears
 * isShowAd afterwards.
 */
package com.cocos.game.ad_ylh;

import android.app.AlertDialog;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class VideoYLH {
    private static final String TAG = VideoYLH.class.getSimpleName();
    protected  RewardVideoAD rewardVideoAD;
    /**
     * Busy flag. It is set when a load starts and cleared only by the listener on reward,
     * completion, close or error, so if none of those fires, later requests are ignored.
     */
    protected boolean isShowAd = false;
    public VideoYLH() {
        if(AppActivity.YLHAppID.equals("")){
            Log.e(TAG,"VideoYLH initAd YLHAppID is null");
            return;
        }
        GlobalSetting.setEnableCollectAppInstallStatus(true);
        GDTAdSdk.init(AppActivity.gAppactivity, AppActivity.YLHAppID);
        GlobalSetting.setChannel(5);
        GlobalSetting.setEnableMediationTool(true);
    }
    public void showRewardedVideoAd() {
        if(AppActivity.YLHVideoID.equals("")){
            // The dialog has to be built on the UI thread, so it is posted there instead of
            // created on the caller's thread.
            AppActivity.gAppactivity.runOnUiThread(() -> {
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppActivity.gAppactivity);
                AlertDialog d = dialog.create();
                d.setTitle("提示");
                d.setMessage("当前版本未接入广告");
                d.show();
            });
            return;
        }
        // Ignore requests while an ad is already loading or showing
        if(isShowAd){
            return;
        }
        isShowAd=true;
        // The field must be assigned before loadAD, because the listener reads rewardVideoAD back
        // through this object to show the ad and read its eCPM.
        rewardVideoAD = new RewardVideoAD(AppActivity.gAppactivity, AppActivity.YLHVideoID, new YLHRewardADListener(this));
        rewardVideoAD.loadAD();
    }

}
