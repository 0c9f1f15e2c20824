/*
 * Handles the rewarded-video callbacks for one VideoYLH and drives the rest of the flow. It shows
 * the ad as soon as it loads and records eCPM on show and on reward. On reward it also calls into
 * the game script and posts a status. Reward, completion, close and error each clear the owner's
 * isShowAd so the next request can start.
 */
package com.cocos.game.ad_ylh;

import android.util.Log;
import android.widget.Toast;

import com.cocos.game.AppActivity;
import com.cocos.game.ZTool;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class YLHRewardADListener implements RewardVideoADListener {
    private static final String TAG = YLHRewardADListener.class.getSimpleName();
    public VideoYLH videoYLH = null;
    public YLHRewardADListener(VideoYLH videoYLH){
        this.videoYLH=videoYLH;
    }
    @Override
    public void onADLoad() {
        Log.d(TAG, "onADLoad");
        // Showing immediately on load makes one request both load and display the ad.
        videoYLH.rewardVideoAD.showAD();
    }

    @Override
    public void onVideoCached() {
        Log.d(TAG, "onVideoCached");
    }

    @Override
    public void onADShow() {
        Log.d(TAG, "onADShow 激励视频广告页面展示");
        // eCPM is reset to zero on show, so it stays zero unless onReward later records a value.
        AppActivity.setEcpm("0");
        if(videoYLH.rewardVideoAD!=null){
            Log.e(TAG, "优量汇onADShow ECPM:"+videoYLH.rewardVideoAD.getECPM());
        }
    }

    @Override
    public void onADExpose() {
        Log.d(TAG, "onADExpose 激励视频广告曝光");
    }

    @Override
    public void onReward(Map<String, Object> map) {
        Log.d(TAG, "onReward");
        // A negative eCPM is clamped to 0, so -1 is stored as "0".
        if(videoYLH.rewardVideoAD!=null) {
            // 设置回报的ECPM
            AppActivity.setEcpm(Math.max(0,videoYLH.rewardVideoAD.getECPM())+"");
            Log.e(TAG, "优量汇onReward ECPM:"+videoYLH.rewardVideoAD.getECPM());
        }
        videoYLH.isShowAd=false;
        /**
         * 以下为多类型广告扩展
         */
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // runOnGameThread runs this on the game thread, where the script call is made,
                // passing 'ylh' as the source.
                String evalStr = "sdk.onVideoSucceedMulti('ylh')";
                CocosJavascriptJavaBridge.evalString(evalStr);
            }
        });
        // An IOException is only printed, and the script has already been told of the reward, so a
        // failed post does not undo it.
        try {
            ZTool.sendPostVideoStatus("ylh","1");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onADClick() {
        Log.d(TAG, "onADClick");
    }

    @Override
    public void onVideoComplete() {
        Log.d(TAG, "onVideoComplete");
        videoYLH.isShowAd=false;
    }

    @Override
    public void onADClose() {
        Log.d(TAG, "onADClose");
        videoYLH.isShowAd=false;
    }

    @Override
    public void onError(AdError adError) {
        // The flag is cleared before the toast so a later request can retry.
        videoYLH.isShowAd=false;
        Log.d(TAG, "onError");
        String error = String.format(Locale.getDefault(), "onError, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg());
        Toast.makeText(AppActivity.gActivity, error, Toast.LENGTH_LONG).show();
    }
}
