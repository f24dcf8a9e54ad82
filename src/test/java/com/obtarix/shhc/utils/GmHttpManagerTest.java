/*
 * Robolectric tests of the request that fetches a game's download URL. Each answer reaches the
 * callback, which appends "onSucc" with its first result or "onFail" with the reason to answers,
 * and the tests wait on that list with idleUntil. Requests reach a local server through the JVM
 * proxy properties, which noProxy clears after each test so later tests connect directly.
 */
package com.obtarix.shhc.utils;

import static com.game.sdk.reconstract.ui.NewDownloadTipsFragmentTest.idleUntil;
import static org.junit.Assert.assertEquals;

import com.game.sdk.Platform;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class GmHttpManagerTest {
    private final List<String> answers = new ArrayList<>();
    /**
     * Only the first argument of onSucc is recorded, which in the success case carries the URL.
     */
    private final GmHttpManager.HttpRequestCallback2 callback = new GmHttpManager.HttpRequestCallback2() {
        @Override
        public void onFail(String strReason) {
            answers.add("onFail " + strReason);
        }

        @Override
        public void onSucc(String strResultLogin, String strResultPwd) {
            answers.add("onSucc " + strResultLogin);
        }
    };

    @Before
    public void init() {
        // Platform.init runs first so the manifest configuration is loaded before any request.
        Platform.getInstance().init(RuntimeEnvironment.getApplication());
    }

    // the code's host is reached through the proxy setting, pointed at this machine
    private static void proxyTo(int port) {
        // These properties are read when each plain-HTTP connection opens, so setting them just
        // before the call is enough.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @After
    public void noProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void handsOnTheDownUrlListedForTheGame() throws Exception {
        HttpServer server = SdkServer.start(0, Paths.get("stubs/server/games.txt"), Paths.get("stubs/server"));
        try {
            proxyTo(server.getAddress().getPort());
            GmHttpManager.doGetGameURL("token", callback);
            idleUntil(() -> !answers.isEmpty());
            assertEquals("onSucc http://m.sdk-host.example/down/shhc-1.1.apk", answers.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failsWhenTheServerCannotBeReachedOrListsNoUrlForTheGame() throws Exception {
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, so a
        // connection to it is refused.
        ServerSocket unused = new ServerSocket(0);
        unused.close();
        proxyTo(unused.getLocalPort());
        GmHttpManager.doGetGameURL("token", callback);
        idleUntil(() -> !answers.isEmpty());
        assertEquals("onFail 网络请求数据失败", answers.get(0));

        // An empty temporary games file lists no game, so the server answers but gives no URL, and
        // the result must be the same failure message.
        HttpServer server = SdkServer.start(0, Files.createTempFile("games", ".txt"), Paths.get("stubs/server"));
        proxyTo(server.getAddress().getPort());
        GmHttpManager.doGetGameURL("token", callback);
        // Waits for a second answer, since the first is still in the list.
        idleUntil(() -> answers.size() == 2);
        server.stop(0);
        assertEquals("onFail 网络请求数据失败", answers.get(1));
    }
}
