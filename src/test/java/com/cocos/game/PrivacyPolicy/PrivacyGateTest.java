/*
 * Checks the privacy gate that MainActivity puts in front of the game. On first launch it shows a
 * dialog whose tips text links to the user agreement and to the privacy page, and whose buttons
 * store the choice together with the app's versionCode. Agreeing starts AppActivity in a fresh
 * task and lets later launches skip the dialog. Disagreeing, or an agreement stored for an older
 * version, brings the dialog back. Robolectric resets the application between tests, so a launch
 * with nothing stored shows the dialog.
 */
package com.cocos.game.PrivacyPolicy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cocos.game.AppActivity;
import com.meltalor.gecaoyongshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGateTest {
    /**
     * setup takes the activity through create, start and resume, so the gate's dialog is already
     * showing when this returns.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The tips text is read as a Spanned so the style and click spans on it can be looked up by
     * position.
     */
    private Spanned tips() {
        return (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_privacy_tips)).getText();
    }

    private Intent clickKey(MainActivity activity, int key) {
        // Uses the key's first occurrence in the tips text. The span is clicked with a null view,
        // and the intent it started is returned.
        int start = tips().toString().indexOf(activity.getString(key));
        tips().getSpans(start, start + 1, ClickableSpan.class)[0].onClick(null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertStartsGame(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, so the game starts in a new task with nothing left
        // beneath it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    @Test
    public void firstLaunchShowsTipsWithBlueClickableKeys() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.privacy_tips), tips().toString());
        // Each key must be blue, 18 dip (getDip true), and carry exactly one click span.
        for (int key : new int[]{R.string.privacy_tips_key1, R.string.privacy_tips_key2}) {
            int start = tips().toString().indexOf(activity.getString(key));
            assertEquals(activity.getColor(R.color.colorBlue),
                    tips().getSpans(start, start + 1, ForegroundColorSpan.class)[0].getForegroundColor());
            AbsoluteSizeSpan size = tips().getSpans(start, start + 1, AbsoluteSizeSpan.class)[0];
            assertEquals(18, size.getSize());
            assertTrue(size.getDip());
            assertEquals(1, tips().getSpans(start, start + 1, ClickableSpan.class).length);
        }
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The activity must hide the navigation bar.
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void agreeStoresChoiceAndLaterLaunchesSkipTheDialog() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        // Agreeing stores the versionCode, 2 here, and true; the defaults 0L and false show that
        // both keys were written.
        assertEquals(2L, SPUtil.get(activity, "sp_version_code", 0L));
        assertEquals(true, SPUtil.get(activity, "sp_privacy", false));
        assertStartsGame(activity);

        MainActivity again = launch();
        // A later launch builds no new dialog, so the latest dialog is still the first one, and
        // the launch goes straight to the game.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertStartsGame(again);
    }

    @Test
    public void disagreeStoresChoiceFinishesAndAsksAgain() {
        MainActivity activity = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(2L, SPUtil.get(activity, "sp_version_code", 0L));
        assertEquals(false, SPUtil.get(activity, "sp_privacy", true));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        launch();
        // A refusal is not final: the next launch builds and shows a new dialog.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementToAnOlderVersionAsksAgain() {
        // An agreement stored for version 1 is older than the current 2, so the gate asks again
        // and starts nothing.
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_version_code", 1L);
        SPUtil.put(RuntimeEnvironment.getApplication(), "sp_privacy", true);
        MainActivity activity = launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstKeyOpensTheUserAgreement() {
        Intent intent = clickKey(launch(), R.string.privacy_tips_key1);
        assertEquals(TermsActivity.class.getName(), intent.getComponent().getClassName());
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
        terms.findViewById(R.id.btn_close).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void secondKeyLoadsThePrivacyPageWithEncodedCompany() {
        // serverHost becomes the privacy page's host, so it is set before the key is clicked.
        AppActivity.serverHost = "127.0.0.1";
        Intent intent = clickKey(launch(), R.string.privacy_tips_key2);
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<PrivacyPolicyActivity> controller =
                Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup();
        FrameLayout container = controller.get().findViewById(R.id.web_view_container);
        WebView webView = (WebView) container.getChildAt(0);
        // Company, email and address are passed as query parameters, percent-encoded: %20 for
        // spaces, %40 for @ and %2C for commas.
        assertEquals("http://127.0.0.1/privacy/juliang.html?company=Example%20Games%20Studio"
                        + "&email=privacy%40example.com&address=1%20Example%20Road%2C%20Example%20City",
                shadowOf(webView).getLastLoadedUrl());
        // The zh-rCN qualifier sets the locale, which the page logs at the end of its first line
        // as zh-CN.
        assertTrue(ShadowLog.getLogsForTag("PrivacyPolicyActivity").get(0).msg.endsWith("zh-CN"));

        controller.get().findViewById(R.id.btn_close).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying the activity must both detach the WebView from its container and call its
        // destroy.
        controller.pause().stop().destroy();
        assertEquals(0, container.getChildCount());
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }
}
