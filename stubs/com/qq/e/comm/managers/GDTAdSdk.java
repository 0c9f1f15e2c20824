// Stand-in for the ad SDK's GDTAdSdk. The ad service is not rebuilt here: init only records the
// application that it was initialised for.
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static Context initialisedFor;

    public static void init(Context context, String appId) {
        initialisedFor = context.getApplicationContext();
    }

    public static boolean isInitialised(Context context) {
        return initialisedFor == context.getApplicationContext();
    }
}
