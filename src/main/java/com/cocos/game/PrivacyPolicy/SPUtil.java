/*
 * Stores booleans and longs in the private "share_data" preferences file. put picks the type from
 * the value and get picks it from the default, so a key must be read with the type it was written
 * with. Reading a key stored as a long with a Boolean default throws ClassCastException.
 */
package com.cocos.game.PrivacyPolicy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，boolean 或 long，类型由默认值或写入值决定
 */
public class SPUtil {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Every value that is not a Boolean must be a Long: an Integer such as 1 fails this
            // cast.
            editor.putLong(key, (Long) value);
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getLong(key, (Long) defaultValue);
    }
}
