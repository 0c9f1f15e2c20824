/*
 * Drives AppActivity under Robolectric against two local MockWebServers on serverHost: one answers
 * the IP lookup on port 80, and the other receives reports on port 5000. Channel data reaches the
 * code through a generated APK whose signing block carries a JSON pair. Ad behaviour comes from
 * the ad SDK stubs, which post their callbacks to the main looper, so those callbacks run only
 * when a test idles it. setUp and tearDown put back the AppActivity settings and the stub price
 * that the tests change.
 */
package com.cocos.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    private final MockWebServer checkIp = new MockWebServer();
    private final MockWebServer report = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        // Pointing serverHost at loopback sends the app's requests to the two servers below.
        // ANDROID_ID is fixed so the report's imei field can be checked.
        AppActivity.serverHost = "127.0.0.1";
        AppActivity.sendADDataToServer = true;
        AppActivity.YLHAppID = "app-id";
        AppActivity.YLHVideoID = "video-id";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "android-id-1");
        checkIp.start(80);
        report.start(5000);
    }

    @After
    public void tearDown() throws Exception {
        // price is static and read by every later ad, so a test that sets it must not leak it.
        RewardVideoAD.price = -1;
        checkIp.shutdown();
        report.shutdown();
    }

    /** Installs an APK whose signing block holds channelJson, or a plain one when it is null. */
    private static void installApk(String channelJson) throws Exception {
        // A one-entry zip gives a valid end-of-central-directory record for the signing-block
        // search to start from.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        byte[] apk = zip.toByteArray();
        // With no archive comment, the end-of-central-directory record is the last 22 bytes, and
        // its offset 16 holds where the central directory starts.
        int eocd = apk.length - 22;
        int centralDirectory = ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        byte[] value = channelJson == null ? new byte[0] : channelJson.getBytes(StandardCharsets.UTF_8);
        // The block is 44 bytes plus the value: leading size (8), pair length (8), id (4), value,
        // trailing size (8) and magic (16). The size fields count all but the leading 8, so a
        // 2-byte "{}" gives a 46-byte block with sizes of 38.
        ByteBuffer block = ByteBuffer.allocate(channelJson == null ? 0 : 44 + value.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        if (channelJson != null) {
            // The pair length 4 + value covers the id and the value, and 0x71777777 is the id that
            // the channel reader looks for.
            block.putLong(36 + value.length).putLong(4 + value.length).putInt(0x71777777).put(value)
                    .putLong(36 + value.length).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        }
        // The block is inserted right before the central directory, so the directory's recorded
        // offset moves forward by the block's size. With null the size is 0 and nothing moves.
        ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).putInt(eocd + 16, centralDirectory + block.capacity());
        File file = File.createTempFile("app", ".apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(apk, 0, centralDirectory);
            out.write(block.array());
            out.write(apk, centralDirectory, apk.length - centralDirectory);
        }
        // The channel reader opens sourceDir, so this makes the file the installed APK for the
        // rest of the test.
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
    }

    private static void awaitIp(String expected) throws InterruptedException {
        // The lookup can finish after requestIPThred returns, so this checks every 50 ms, up to
        // 100 times (5 s), before the final assert.
        for (int i = 0; i < 100 && !expected.equals(ZTool.mIP); i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, ZTool.mIP);
    }

    private AppActivity startGameWithChannelAndIp() throws Exception {
        installApk("{\"channel\":\"store\",\"firstchannel\":\"11\",\"subchannel\":\"22\"}");
        // The trailing newline must be trimmed, since awaitIp compares against the bare address.
        checkIp.enqueue(new MockResponse().setBody("198.51.100.7\n"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        awaitIp("198.51.100.7");
        return activity;
    }

    @Test
    public void startingTheGameSetsItUpAndReadsChannelAndIp() throws Exception {
        AppActivity activity = startGameWithChannelAndIp();
        assertSame(activity, AppActivity.gActivity);
        assertSame(activity, AppActivity.gAppactivity);
        assertEquals("11", ZTool.mFirstchannel);
        assertEquals("22", ZTool.mSubchannel);
    }

    @Test
    public void channelWithoutExtrasGivesDefaultsAndNoChannelChangesNothing() throws Exception {
        // JSON holding only a channel must give the default channels "1" and "2".
        installApk("{\"channel\":\"store\"}");
        Robolectric.buildActivity(AppActivity.class).setup();
        assertEquals("1", ZTool.mFirstchannel);
        assertEquals("2", ZTool.mSubchannel);

        ZTool.mFirstchannel = "7";
        // With no channel block, getChannelInfo must keep the earlier values: "7" set by hand and
        // "2" from above.
        installApk(null);
        ZTool.getChannelInfo();
        assertEquals("7", ZTool.mFirstchannel);
        assertEquals("2", ZTool.mSubchannel);
    }

    @Test
    public void ipLookupFillsIpAndClearsItWhenNothingAnswers() throws Exception {
        checkIp.enqueue(new MockResponse().setBody("198.51.100.8"));
        ZTool.requestIPThred();
        awaitIp("198.51.100.8");
        // Once the server is stopped the lookup gets no answer, and it must set mIP to "".
        checkIp.shutdown();
        ZTool.requestIPThred();
        awaitIp("");
    }

    @Test
    public void rewardReportPostsTheFormAndQuery() throws Exception {
        startGameWithChannelAndIp();
        AppActivity.setEcpm("300");
        ZTool.sendPostVideoStatus("ylh", "1");

        RecordedRequest request = report.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/reward/video", request.getRequestUrl().encodedPath());
        String body = request.getBody().readUtf8();
        // Name and value pairs, each checked both as a URL query parameter and as a multipart form
        // field. imei carries the ANDROID_ID from setUp.
        String[] fields = {"imei", "android-id-1", "first_channel", "11", "sub_channel", "22",
                "first_app", "gecaoyongshi", "status", "1", "ip", "198.51.100.7"};
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], request.getRequestUrl().queryParameter(fields[i]));
            assertField(body, fields[i], fields[i + 1]);
        }
        // These three fields are checked only in the body.
        assertField(body, "platform", "ylh");
        assertField(body, "adv_type", "Reward");
        assertField(body, "ecpm", "300");
    }

    @Test
    public void rewardReportIsNotSentWhenOff() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Turning the flag off after startup checks that sendPostVideoStatus reads it at call
        // time; nothing may arrive within a second.
        AppActivity.sendADDataToServer = false;
        ZTool.sendPostVideoStatus("ylh", "1");
        assertNull(report.takeRequest(1, TimeUnit.SECONDS));
    }

    private static void assertField(String body, String name, String value) {
        assertTrue(name, Pattern.compile("name=\"" + name + "\"\r\n(.+\r\n)*\r\n" + Pattern.quote(value) + "\r\n")
                .matcher(body).find());
    }

    private void playAd() {
        AppActivity.showRewardedVideoAd();
        // Idling runs the load, show, reward and close callbacks that the stub posted, so the
        // whole ad has finished before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long loads() {
        return ShadowLog.getLogsForTag("YLHRewardADListener").stream().filter(l -> l.msg.equals("onADLoad")).count();
    }

    @Test
    public void gameCallPlaysTheAdRewardsAndReports() throws Exception {
        // 250 must reach the stored eCPM as "250", and the report's ecpm field as well.
        RewardVideoAD.price = 250;
        Robolectric.buildActivity(AppActivity.class).setup();
        playAd();
        assertEquals("250", AppActivity.getEcpm());
        assertTrue(ShadowLog.getLogsForTag("CocosJavascriptJavaBridge").stream()
                .anyMatch(l -> l.msg.endsWith("sdk.onVideoSucceedMulti('ylh')")));
        RecordedRequest request = report.takeRequest(5, TimeUnit.SECONDS);
        assertField(request.getBody().readUtf8(), "ecpm", "250");
    }

    @Test
    public void callWhileAnAdRunsIsIgnoredAndLaterCallsLoadAgain() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // This call is left pending without idling, so the call inside playAd arrives while an ad
        // is in progress and must add no load.
        AppActivity.showRewardedVideoAd();
        playAd();
        assertEquals(1, loads());
        playAd();
        // After the first ad has closed, a new call must load again.
        assertEquals(2, loads());
    }

    @Test
    public void noVideoIdShowsTheNoAdsDialog() {
        // An empty video id must stop before any load and show the notice dialog instead.
        AppActivity.YLHVideoID = "";
        Robolectric.buildActivity(AppActivity.class).setup();
        playAd();
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("当前版本未接入广告", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, loads());
    }

    @Test
    public void uninitialisedSdkToastsTheErrorAndFreesTheNextCall() {
        // An empty app id must leave the SDK uninitialised, so the stub's loadAD fails with 2001
        // and the error is toasted. The second toast shows that the failure did not block the next
        // call.
        AppActivity.YLHAppID = "";
        Robolectric.buildActivity(AppActivity.class).setup();
        playAd();
        assertEquals("onError, error code: 2001, error msg: SDK not initialised", ShadowToast.getTextOfLatestToast());
        playAd();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void missingPriceReportsZero() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The stub price stays at -1, meaning no price, so the earlier "5" must be replaced by
        // "0".
        AppActivity.setEcpm("5");
        playAd();
        assertEquals("0", AppActivity.getEcpm());
    }
}
