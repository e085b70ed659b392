package com.dorbefen.locationmanager.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorbefen.locationmanager.settings.Settings;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * The server's handler and Volley run on other threads, hence thread-safe holders.
     */
    private final List<HttpResponse> posted = new CopyOnWriteArrayList<>();
    private final AtomicReference<String> receivedBody = new AtomicReference<>();
    private final AtomicReference<String> receivedToken = new AtomicReference<>();
    private HttpServer server;
    private int replyStatus;
    private String replyBody;
    private RequestQueue queue;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the Settings.load that follows sees these values.
        context.getSharedPreferences("com.dorbefen.locationmanager", Context.MODE_PRIVATE).edit()
                .putInt("httpTimeout", 5000)
                .putString("headers", "{\"X-Token\":\"abc\"}")
                .commit();
        Settings.load(context);

        // Port 0 lets the system pick a free port. send reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sync", exchange -> {
            receivedBody.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            receivedToken.set(exchange.getRequestHeaders().getFirst("X-Token"));
            byte[] reply = replyBody.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyStatus, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        queue = Volley.newRequestQueue(context);
        // Registered per test and unregistered in tearDown, so no earlier test instance collects
        // events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        queue.stop();
        server.stop(0);
    }

    @Subscribe
    public void onHttpResponse(HttpResponse response) {
        posted.add(response);
    }

    /** Sends a POST through the queue; returns the listener's object, or the error listener's error. */
    private Object send(int status, String body) throws InterruptedException {
        replyStatus = status;
        replyBody = body;
        AtomicReference<Object> result = new AtomicReference<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sync";
        // Both listeners store into the same reference. The caller tells success from failure by
        // the type of the result.
        HttpRequest request = new HttpRequest(Request.Method.POST, url, "{\"locations\":[]}", result::set, result::set);
        // 5000 comes from the httpTimeout seeded in setUp, not the 60000 default.
        assertEquals(5000, request.getTimeoutMs());
        queue.add(request);
        // Volley delivers on the main looper, which Robolectric runs only when idled. Waits up to
        // about 10 seconds and returns null if nothing arrives.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void successSendsTheBodyAndSettingsHeadersAndDeliversTheJsonReply() throws Exception {
        Object result = send(200, "{\"ok\":true}");

        assertEquals("{\"ok\":true}", result.toString());
        assertEquals("{\"locations\":[]}", receivedBody.get());
        assertEquals("abc", receivedToken.get());
        // Exactly one HttpResponse event is posted for one parsed response.
        assertEquals(1, posted.size());
        assertEquals(200, posted.get(0).status);
        assertEquals("{\"ok\":true}", posted.get(0).responseText);
    }

    @Test
    public void otherCodesReachTheErrorListener() throws Exception {
        // A 2xx that isn't 200, 201 or 204 gets through Volley to HttpRequest, which fails it.
        assertTrue(send(202, "{}") instanceof VolleyError);
        assertEquals(202, posted.get(0).status);

        // Volley itself fails a 500 before HttpRequest sees the response.
        VolleyError error = (VolleyError) send(500, "down");
        assertEquals(500, error.networkResponse.statusCode);
        // Still one event: the 500 never reached parsing, so nothing further was posted.
        assertEquals(1, posted.size());
    }

    @Test
    public void a401SucceedsAndABodyThatIsNotJsonGivesAnEmptyObject() {
        // parseNetworkResponse is called directly with no queue, so the null listeners are never
        // used.
        HttpRequest request = new HttpRequest(Request.Method.GET, "http://127.0.0.1/", null, null, null);

        Response<JSONObject> unauthorized = request.parseNetworkResponse(reply(401, "{\"error\":\"token\"}"));
        assertTrue(unauthorized.isSuccess());
        assertEquals("token", unauthorized.result.optString("error"));

        Response<JSONObject> notJson = request.parseNetworkResponse(reply(200, "<html>"));
        assertTrue(notJson.isSuccess());
        assertEquals(0, notJson.result.length());
        assertNull(notJson.error);
    }

    private static NetworkResponse reply(int status, String body) {
        // The reply is not marked as not-modified, has a network time of 0, and has no headers.
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, null);
    }
}
