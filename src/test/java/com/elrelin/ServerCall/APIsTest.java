/*
 * Calls APIs directly against the stub server, against a stopped one and against a temporary
 * server that refuses every request. Each answer is collected in an AtomicReference, passed as the
 * OnResult through a method reference.
 */
package com.elrelin.ServerCall;

import static com.elrelin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrelin.TestSupport;
import com.elrelin.utills.commonVariables;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class APIsTest {

    @Test
    public void answerReachesOnResultWithItsApiTag() throws Exception {
        TestSupport.server();
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // A null first argument is accepted. The answer is expected to carry an Api field naming
        // the call, plus five wallpapers for Diwali page 1.
        APIs.GetWallPapers(null, answer::set, "Diwali", 1);
        waitFor(() -> answer.get() != null);
        assertEquals("GetWallPapers", answer.get().optString("Api"));
        assertEquals(5, answer.get().optInt("count"));
        assertEquals(5, answer.get().optJSONArray("list").length());
    }

    @Test
    public void nothingListeningOrARefusalGivesNullWithoutRetry() throws Exception {
        TestSupport.serverDown();
        // The reference starts with a non-null object, so null can only mean the failure path
        // delivered its result.
        AtomicReference<JSONObject> answer = new AtomicReference<>(new JSONObject());
        APIs.Search(null, answer::set, "sky", 1);
        waitFor(() -> answer.get() == null);
        assertNull(answer.get());

        AtomicInteger calls = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the handler counts every request it
        // receives.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        refusing.createContext("/", exchange -> {
            calls.incrementAndGet();
            // The response is a 401 whose two-byte body is the text {}.
            exchange.sendResponseHeaders(401, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        refusing.start();
        try {
            // This points APIs at the refusing server. commonVariables is global, so every later
            // request in this process goes there until the value is changed.
            commonVariables.STRING_SERVER_URL_FOR_GET_METHOD = "localhost:" + refusing.getAddress().getPort();
            answer.set(new JSONObject());
            APIs.Search(null, answer::set, "sky", 1);
            waitFor(() -> answer.get() == null);
            // Exactly one request shows that the refusal is not retried.
            assertEquals(1, calls.get());
        } finally {
            refusing.stop(0);
        }
    }
}
