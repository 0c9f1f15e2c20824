/*
 * Reads two facts about the running app: its installed versionCode, widened to long and 0 when the
 * package manager cannot find the package, and its locale as language, hyphen, country.
 */
package com.cocos.game.PrivacyPolicy;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;

public class AppUtil {
    /**
     * 已安装应用的 versionCode
     */
    public static long getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 当前语言环境，如 zh-CN
     */
    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // A locale with no country still gets the hyphen, as in "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
