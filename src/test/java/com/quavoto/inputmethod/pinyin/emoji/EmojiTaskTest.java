/*
 * Robolectric tests that send EmojiTask's hua, chuan and zi fetches to a local HttpServer by
 * setting the JVM's http proxy properties. Each test starts from reset singletons with the bundled
 * emoji loaded. It then serves answers and checks the emoji rows and the since values kept in the
 * "emoji_sp" preferences. Row text, the bundled baseline, the wait for fetches and the catalogue
 * server come from PinyinIMEEmojiTest.
 */
package com.quavoto.inputmethod.pinyin.emoji;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.quavoto.inputmethod.pinyin.PinyinIMEEmojiTest;
import com.quavoto.inputmethod.pinyin.TestSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Bad answers and failed requests of the three fetches, a hua answer without since, a zi answer
 * without bottom, and getNewData while fetches run.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiTaskTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * JUnit makes a new instance for each test, so this count starts at 0 in every test.
     */
    private final AtomicInteger requests = new AtomicInteger();

    @Before
    public void loadBundled() throws Exception {
        TestSupport.resetSingletons();
        EmojiTask.loadEmojiFromLocal(ctx);
        // Waiting here puts the bundled rows in place before any test compares against BUNDLED.
        TestSupport.waitForEmojiInit(ctx);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        // Clearing the proxy keeps later tests in the same JVM from sending requests to the
        // stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void pointAtServer() {
        // The server must already be started, because its chosen port is read here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Points the app at server, runs zi (all three if all) and waits for the flags to clear. */
    private void fetch(boolean all) throws Exception {
        pointAtServer();
        // When all is false, hua and chuan flags are set false so the wait does not wait on
        // fetches that never start.
        EmojiTask.emojiHuaTask = EmojiTask.emojiChuanTask = all;
        EmojiTask.emojiZiTask = true;
        if (all) {
            EmojiTask.getEmojiHuaTask(ctx);
            EmojiTask.getEmojiChuanTask(ctx);
        }
        EmojiTask.getEmojiZiTask(ctx);
        PinyinIMEEmojiTest.waitForFetches();
    }

    /** Starts a server that counts the requests and gives each this status and body. */
    private void serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same answer, so hua.do, chuan.do and zi.do all see this status and
        // body.
        server.createContext("/", x -> {
            requests.incrementAndGet();
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(status, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
    }

    /** Every request gets this status and body; afterwards rows and since values are as bundled. */
    private void assertAnswerChangesNothing(int status, String body) throws Exception {
        serve(status, body);
        fetch(true);
        assertEquals(PinyinIMEEmojiTest.BUNDLED, PinyinIMEEmojiTest.rows(ctx));
        for (String set : new String[] {"hua", "chuan"}) {
            // A missing key also reads as "0" here. zi is not checked because only hua and chuan
            // keep a since.
            assertEquals("0", ctx.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_" + set + "_since", "0"));
        }
    }

    /**
     * A well-formed payload with since 9 and one added entry; the tests below wrap it with a wrong
     * code or status to show it is ignored.
     */
    private static final String ADD = "{\"since\":\"9\",\"emoji\":[{\"id\":\"x\",\"status\":\"add\",\"content\":\"eA==\",\"ctime\":\"9\"}],"
            + "\"top\":[],\"bottom\":[]}";

    @Test
    public void answerWithOtherCodeChangesNothing() throws Exception {
        // The HTTP status is 200, but the body's own code is "500".
        assertAnswerChangesNothing(200, "{\"code\":\"500\",\"data\":" + ADD + "}");
    }

    @Test
    public void answerNotJsonChangesNothing() throws Exception {
        assertAnswerChangesNothing(200, "<html>busy</html>");
    }

    @Test
    public void failedRequestChangesNothing() throws Exception {
        // The body is a valid success answer, but the HTTP status is 500.
        assertAnswerChangesNothing(500, "{\"code\":\"200\",\"data\":" + ADD + "}");
    }

    @Test
    public void huaAnswerWithoutSinceKeepsTheStoredSince() throws Exception {
        serve(200, "{\"code\":\"200\",\"data\":{\"emoji\":[]}}");
        fetch(true);
        // With a null default, this passes only if "0" is actually stored, not merely absent.
        assertEquals("0", ctx.getSharedPreferences("emoji_sp", Context.MODE_PRIVATE).getString("emoji_hua_since", null));
    }

    @Test
    public void getNewDataWhileFetchingStartsNoSecondFetch() throws Exception {
        serve(500, "");
        pointAtServer();
        // Both calls run back to back, and the server answers 500, so nothing is stored.
        EmojiTask.getNewData(ctx);
        EmojiTask.getNewData(ctx);
        PinyinIMEEmojiTest.waitForFetches();
        // Three requests mean one each for hua, chuan and zi from the first call; a second round
        // would make six.
        assertEquals(3, requests.get());
    }

    @Test
    public void ziAnswerWithoutBottomSavesTopOnly() throws Exception {
        // zi-bottom.tsv is left out, so the served catalogue has no bottom list. The relative
        // source path needs the project root as the working directory.
        Path dir = Files.createTempDirectory("emoji-service");
        for (String f : new String[] {"hua.tsv", "chuan.tsv", "zi-top.tsv"}) {
            Files.copy(Paths.get("stubs/emoji-service", f), dir.resolve(f));
        }
        server = PinyinIMEEmojiTest.stub(dir);
        // Only zi is fetched; the expected text shows zi_top filled from zi-top.tsv and zi_bottom
        // empty.
        fetch(false);
        assertEquals("hua=hua_3,hua_2,hua_1,(^_^), chuan=chuan_2,chuan_1, zi_top=zi_3, zi_bottom= ",
                PinyinIMEEmojiTest.rows(ctx));
    }
}
