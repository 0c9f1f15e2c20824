// Stand-in for the Cocos engine's JS bridge. The engine is not rebuilt here: the script it would
// evaluate is logged.
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static void evalString(String value) {
        Log.i("CocosJavascriptJavaBridge", "evalString: " + value);
    }
}
