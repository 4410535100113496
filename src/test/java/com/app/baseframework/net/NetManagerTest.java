/*
 * Checks that NetManager delivers every start, success and failure callback on the main looper. A
 * local HttpServer echoes each posted body behind "echo:" and answers 404 on /missing. The test
 * class is the INetResultListener: each callback asserts it is on the main looper and records a
 * string in events. After the calls, the test compares those strings.
 */
package com.app.baseframework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.baseframework.net.bean.NetException;
import com.app.baseframework.net.define.INetResultListener;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetManagerTest implements INetResultListener {

    private HttpServer server;
    private String base;
    private final List<String> events = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // echoes the posted body; /missing answers 404
        server.createContext("/", exchange -> {
            byte[] body;
            // The body is read fully before the headers go out, and the exact byte count is sent
            // as the response length.
            try (InputStream in = exchange.getRequestBody()) {
                body = ("echo:" + new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void repliesReachTheListenerOnTheMainThread() throws InterruptedException {
        NetManager.getInstance().post("T1", base + "/login", null, "{\"a\":1}", this);
        NetManager.getInstance().post("T2", base + "/missing", null, "", this);
        // Polls up to 200 times at 10 ms, about 2 s in all. Each round sleeps so the request can
        // finish, then idles the paused main looper so posted callbacks run. The loop stops as
        // soon as all four events are in.
        for (int i = 0; i < 200 && events.size() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, events.size());
        // The starts must arrive in call order. The success and failure may come in either order,
        // hence contains rather than fixed positions.
        assertEquals("start T1", events.get(0));
        assertEquals("start T2", events.get(1));
        assertTrue(events.contains("success T1 echo:{\"a\":1}"));
        // The 404 status reaches the listener as the exception's message code.
        assertTrue(events.contains("failure T2 404"));
    }

    @Override
    public void iResultStart(String tag) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        events.add("start " + tag);
    }

    @Override
    public void iResultSuccess(NetResponse resp, String tag) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        events.add("success " + tag + " " + resp.getResult());
    }

    @Override
    public void iResultFailure(NetException ex, String tag) {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        events.add("failure " + tag + " " + ex.getMsgCode());
    }
}
