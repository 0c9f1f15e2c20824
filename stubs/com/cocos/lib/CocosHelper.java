// Stand-in for the Cocos engine's CocosHelper. The engine is not rebuilt here; with no game thread,
// its tasks run on the main thread.
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

public class CocosHelper {
    public static void runOnGameThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
