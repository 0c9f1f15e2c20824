package com.cocos.game;

import android.app.Dialog;
import android.widget.TextView;

import com.cocos.game.PrivacyPolicy.MainActivity;
import com.meltalor.gecaoyongshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, not a test: Robolectric builds the launcher activity through its
 * lifecycle, and this prints what the screen shows. Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Loopback, as in the tests, so a request made at start does not leave the machine.
        AppActivity.serverHost = "127.0.0.1";
        Robolectric.buildActivity(MainActivity.class).setup();
        // Assumes no agreement is stored; otherwise no dialog shows and this can be null or an
        // older one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int id : new int[]{R.id.tv_privacy_tips, R.id.btn_exit, R.id.btn_enter}) {
            // All three views are read as TextView, so the buttons must be TextView subclasses.
            System.out.println("[" + ((TextView) dialog.findViewById(id)).getText() + "]");
        }
    }
}
