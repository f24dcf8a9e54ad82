/*
 * Robolectric tests of the update download screen against a local HTTP server that serves a 300 KB
 * file of seeded random bytes. Each test puts a version-check result in Platform pointing at that
 * file, opens the screen through UserActivity and drives it by clicks. idleUntil waits on work
 * finished on other threads. The tests cover optional and forced updates, a fresh download, a
 * resumed one, a failed start, install and customer service, and downloaded files are compared
 * byte by byte.
 */
package com.game.sdk.reconstract.ui;

import static com.game.sdk.reconstract.ui.BindScreensTest.find;
import static com.game.sdk.reconstract.ui.BindScreensTest.show;
import static com.game.sdk.reconstract.ui.BindScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.game.sdk.Platform;
import com.game.sdk.reconstract.model.NewVersionCheckResultEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class NewDownloadTipsFragmentTest {
    /**
     * The rule deletes the served folder after each test.
     */
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    /**
     * 307200 bytes; split across the three per-thread record files checked later, that is 102400
     * bytes each, the size the resume test's records use.
     */
    private final byte[] apk = new byte[300 * 1024];
    private HttpServer server;
    private File local;

    @Before
    public void serve() throws Exception {
        // A fixed seed gives the same bytes in every run, so a failing comparison can be repeated.
        new Random(7).nextBytes(apk);
        Files.write(served.getRoot().toPath().resolve("game.apk"), apk);
        // Port 0 lets the system pick a free port; open reads the chosen one back to build the
        // download URL.
        server = SdkServer.start(0, Paths.get("stubs/server/games.txt"), served.getRoot().toPath());
        Platform.getInstance().init(RuntimeEnvironment.getApplication());
        // The name the screen is expected to save under, made from the sdk version, version code
        // and version name that open sets.
        local = new File(Environment.getExternalStorageDirectory(), "GM-2.0.0-7-1.1-MG.apk");
    }

    @After
    public void stop() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Must run after serve, since the URL uses the port the server was given.
     */
    private Activity open(int type) {
        Platform.getInstance().setVersionEntity(new NewVersionCheckResultEntity(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk", "2.0.0", "7", "1.1", type));
        return show(NewDownloadTipsFragment.class);
    }

    // the download threads post to the main looper, which Robolectric keeps paused
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // Polls every 20 ms for at most 30 seconds. The condition is checked before each sleep, so
        // one that is already true returns without idling the looper.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void optionalUpdateShowsSizeIgnoresBackAndCancelOpensSignIn() throws Exception {
        Activity activity = open(1);
        // Waits until the size text is filled in, which happens only after other threads post
        // back.
        idleUntil(() -> !text(activity, "tv_downloading_loading").isEmpty());
        // 307200 / 1048576 = 0.293, shown to two places as 0.29MB.
        assertEquals("本次更新大小：0.29MB", text(activity, "tv_downloading_loading"));
        assertTrue(text(activity, "tv_downloading_tips_msg").contains("请更新至最新版本"));
        assertEquals("取消", text(activity, "exit_app"));

        // An optional update ignores Back, so the Activity stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Cancel is expected both to close this screen and to start the sign-in screen.
        find(activity, "exit_app").performClick();
        assertTrue(activity.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void forcedUpdateQuitsTheGameOnConfirm() {
        Activity activity = open(2);
        assertEquals("退出游戏", text(activity, "exit_app"));

        find(activity, "exit_app").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog delivers button clicks as a message on the main looper, so the looper is
        // idled before the finish and the kill are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void downloadWritesTheServedFileThenOffersInstall() throws Exception {
        Activity activity = open(1);
        find(activity, "down_apk").performClick();
        idleUntil(() -> find(activity, "ll_downover").getVisibility() == View.VISIBLE);

        // Equal byte for byte to the served file, so every thread's part landed at its own offset.
        assertArrayEquals(apk, Files.readAllBytes(local.toPath()));
        assertEquals("100%", text(activity, "tv_downloading_progress_guaimao"));
        // None of the record files 0.txt to 2.txt may be left once the download completes.
        for (int i = 0; i < 3; i++) {
            assertFalse(new File(Environment.getExternalStorageDirectory(), i + ".txt").exists());
        }
    }

    @Test
    public void resumeGoesOnFromTheRecordedOffset() throws Exception {
        // an interrupted download: the file, thread 0's record of 102000 of its 102400 bytes, thread 1 done
        Files.write(local.toPath(), new byte[apk.length]);
        Files.write(new File(Environment.getExternalStorageDirectory(), "0.txt").toPath(), "102000".getBytes());
        Files.write(new File(Environment.getExternalStorageDirectory(), "1.txt").toPath(), "102400".getBytes());
        Activity activity = open(1);
        // Existing records make the button offer to continue instead of starting over.
        assertEquals("继续下载", text(activity, "down_apk"));

        find(activity, "down_apk").performClick();
        idleUntil(() -> find(activity, "ll_downover").getVisibility() == View.VISIBLE);
        // Expected result: thread 0 fetches only bytes 102000 to 102400, thread 1 fetches nothing,
        // and thread 2, having no record, fetches all of 204800 to 307200. The two skipped spans
        // keep the zeros written above.
        byte[] expected = apk.clone();
        Arrays.fill(expected, 0, 102000, (byte) 0);
        Arrays.fill(expected, 102400, 204800, (byte) 0);
        assertArrayEquals(expected, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void aDownloadThatCannotStartSaysSoAndCanBeTriedAgain() throws Exception {
        Activity activity = open(1);
        // Stopped after the screen opens, so the connection is refused only when the download
        // starts.
        server.stop(0);
        find(activity, "down_apk").performClick();
        // Waits for the start layout to come back, which leaves the button ready for another try.
        idleUntil(() -> find(activity, "ll_startdown").getVisibility() == View.VISIBLE);
        assertEquals("下载失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installOpensTheApkThroughTheFileProviderOrToastsWhenItIsGone() throws Exception {
        // A complete file already in place makes the screen open straight to the install layout.
        Files.write(local.toPath(), apk);
        Activity activity = open(1);
        assertEquals(View.VISIBLE, find(activity, "ll_downover").getVisibility());

        find(activity, "start_install").performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI comes from a FileProvider for the external-storage root rather than a file path.
        assertEquals("content://com.obtarix.shhc.gmfileprovider/external/GM-2.0.0-7-1.1-MG.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // With the file deleted, a second install click must toast instead of starting anything.
        assertTrue(local.delete());
        find(activity, "start_install").performClick();
        assertEquals("安装包文件丢失，请重新下载", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceLoadsTheServicePage() {
        Activity activity = open(1);
        find(activity, "download_kf").performClick();
        Intent service = shadowOf(activity).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(NewServiceH5Activity.class, service).setup().get();
        // The WebView is the only child of the content view, as NewServiceH5Activity sets it.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // NewServiceH5Activity loads Config.getServiceUrl, so this checks the service URL taken
        // from the manifest meta-data.
        assertEquals("http://m.sdk-host.example/kf/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
