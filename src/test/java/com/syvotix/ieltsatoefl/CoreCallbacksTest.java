/*
 * Sends requests through the app's two response callbacks to a local HTTP server that answers
 * fixed JSON envelopes by path, and checks which hook each reply reaches. Each case clears the
 * shared log, sends one request and waits until dismissProgress has logged. It then requires the
 * log to hold exactly the expected hook entry followed by dismiss, so a missing, extra or
 * out-of-order hook fails the case. The server is created before each test and stopped after it.
 */
package com.syvotix.ieltsatoefl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.syvotix.ieltsatoefl.model.ID;
import com.syvotix.ieltsatoefl.model.networkbean.CallbackForasynchttp;
import com.syvotix.ieltsatoefl.model.networkbean.MyStringCallback;
import com.syvotix.ieltsatoefl.presenter.HttpUtil;
import com.syvotix.ieltsatoefl.presenter.Requestt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The {code, data} envelope reaches the right hook of both callbacks, over real HTTP from a local server. */
@RunWith(RobolectricTestRunner.class)
public class CoreCallbacksTest {
    /**
     * Response bodies keyed by request path. A path not listed here gets status 500 with no body,
     * and /fail uses this as the failure case.
     */
    private static final Map<String, String> BODIES = new HashMap<>();

    static {
        BODIES.put("/obj", "{\"code\":0,\"data\":{\"ID\":\"7\"}}");
        BODIES.put("/arr", "{\"code\":0,\"data\":[{\"ID\":\"1\"},{\"ID\":\"2\"}]}");
        BODIES.put("/num", "{\"code\":0,\"data\":5}");
        BODIES.put("/strs", "{\"code\":0,\"data\":[\"a\",\"b\"]}"); // data that does not fit ID
        BODIES.put("/badarr", "{\"code\":0,\"data\":[{\"ID\":{\"n\":1}}]}");
        BODIES.put("/badobj", "{\"code\":0,\"data\":{\"ID\":[1]}}");
        BODIES.put("/empty", "{\"code\":0,\"data\":\"\"}");
        BODIES.put("/m3", "{\"code\":-3,\"data\":\"\"}");
        BODIES.put("/m6", "{\"code\":-6,\"data\":\"\"}");
        BODIES.put("/m8", "{\"code\":-8,\"data\":\"\"}");
        BODIES.put("/m10", "{\"code\":-10,\"data\":\"\"}");
        // any other path answers HTTP 500
    }

    private HttpServer server;
    private String base;
    private final List<String> log = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below to build
        // base, so tests never clash on a fixed port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            String body = BODIES.get(ex.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows. Here that happens only for the
            // 500 reply, because no mapped body is empty.
            ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void myStringCallbackThroughRequestt() throws Exception {
        // Each pair gives a path and the one log entry expected before dismiss. Object data goes
        // to onSuccess, an array to onSuccesss and a number to onSucceedString as text. An empty
        // string goes to onNullData, and codes -3 and -8 go to their own hooks. Both status 500
        // and data that cannot become an ID go to onErr.
        String[][] cases = {{"/obj", "obj:7"}, {"/arr", "arr:1,2"}, {"/num", "str:5"}, {"/empty", "null"},
                {"/m3", "-3"}, {"/m8", "-8"}, {"/fail", "err"}, {"/strs", "err"}, {"/badarr", "err"}, {"/badobj", "err"}};
        for (String[] c : cases) {
            log.clear();
            // Only the hooks overridden here write to the log, so a reply routed to any other hook
            // leaves just dismiss and fails the check.
            Requestt.post(base + c[0], new MyStringCallback<ID>() {
                @Override
                public void onSuccess(ID data) {
                    log.add("obj:" + data.ID);
                }

                @Override
                protected void onSuccesss(ArrayList<ID> data) {
                    log.add("arr:" + data.get(0).ID + "," + data.get(1).ID);
                }

                @Override
                protected void onSucceedString(String data) {
                    log.add("str:" + data);
                }

                @Override
                protected void onNullData() {
                    log.add("null");
                }

                @Override
                protected void onErr() {
                    log.add("err");
                }

                @Override
                protected void onMinusThree() {
                    log.add("-3");
                }

                @Override
                protected void onMinusEight() {
                    log.add("-8");
                }

                @Override
                protected void dismissProgress() {
                    log.add("dismiss");
                }
            });
            awaitDismiss();
            // The path is the failure message, so it names the case that went wrong. The list must
            // match in order, which means dismiss has to come after the hook.
            assertEquals(c[0], Arrays.asList(c[1], "dismiss"), log);
        }
    }

    @Test
    public void callbackForasynchttpThroughHttpUtil() throws Exception {
        // The same routing is checked for the other callback, which also has hooks for codes -6
        // and -10 and reports status 500 through onFailur.
        String[][] cases = {{"/obj", "obj:7"}, {"/arr", "arr:1,2"}, {"/num", "str:5"}, {"/empty", "null"},
                {"/m3", "-3"}, {"/m6", "-6"}, {"/m8", "-8"}, {"/m10", "-10"}, {"/fail", "failur"}};
        for (String[] c : cases) {
            log.clear();
            HttpUtil.get(base + c[0], new CallbackForasynchttp<ID>() {
                @Override
                protected void onSucceed(ID data) {
                    log.add("obj:" + data.ID);
                }

                @Override
                protected void onSuccesss(ArrayList<ID> data) {
                    log.add("arr:" + data.get(0).ID + "," + data.get(1).ID);
                }

                @Override
                protected void onSucceedString(String data) {
                    log.add("str:" + data);
                }

                @Override
                protected void onNullData() {
                    log.add("null");
                }

                @Override
                protected void onFailur() {
                    log.add("failur");
                }

                @Override
                protected void onMinusThree() {
                    log.add("-3");
                }

                @Override
                protected void onMinusSix() {
                    log.add("-6");
                }

                @Override
                protected void onMinusEight() {
                    log.add("-8");
                }

                @Override
                protected void onMinusTen() {
                    log.add("-10");
                }

                @Override
                protected void dismissProgress() {
                    log.add("dismiss");
                }
            });
            awaitDismiss();
            assertEquals(c[0], Arrays.asList(c[1], "dismiss"), log);
        }
        // a callback whose type is null (or String) gets object data as a string
        log.clear();
        // Here getType returns null, and only the string, null-data and failure hooks log, so
        // object data must arrive at onSucceedString.
        HttpUtil.post(base + "/obj", new CallbackForasynchttp() {
            @Override
            protected Class getType() {
                return null;
            }

            @Override
            protected void onSucceedString(String data) {
                log.add("str:" + data);
            }

            @Override
            protected void onNullData() {
                log.add("null");
            }

            @Override
            protected void onFailur() {
                log.add("failur");
            }

            @Override
            protected void dismissProgress() {
                log.add("dismiss");
            }
        });
        awaitDismiss();
        // The data object is passed on as JSON text that matches the served form {"ID":"7"}
        // character for character.
        assertEquals(Arrays.asList("str:{\"ID\":\"7\"}", "dismiss"), log);
    }

    /** The replies come from network threads and are posted to the main looper. */
    private void awaitDismiss() throws InterruptedException {
        // Polls every 10 ms for up to 10 s. On timeout it returns quietly, and the assertEquals
        // that follows reports the partial log.
        long end = System.currentTimeMillis() + 10000;
        while (!log.contains("dismiss") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
