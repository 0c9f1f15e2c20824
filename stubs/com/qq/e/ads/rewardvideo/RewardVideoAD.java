// Stand-in for the ad SDK's RewardVideoAD. The ad service is not rebuilt here: it answers on the
// main thread, as the SDK does, with no ad network behind it. loadAD fails unless GDTAdSdk.init
// was called; showAD plays straight through to the reward and close.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    // The eCPM that getECPM answers; -1 means no price. Only tests set it.
    public static int price = -1;
    private final Context context;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * posId is ignored here, unlike the SDK, which loads the ad for that placement.
     */
    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            if (!GDTAdSdk.isInitialised(context)) {
                listener.onError(new AdError(2001, "SDK not initialised"));
                return;
            }
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD() {
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onReward(new HashMap<>());
            listener.onVideoComplete();
            listener.onADClose();
        });
    }

    public int getECPM() {
        return price;
    }
}
