/*
 * Exercises CCTSLProjectApplication.connect against a local socket server and checks what reaches
 * the game through connectCallBack. The server runs on a daemon thread, serves one connection at a
 * time and echoes the request's method, X-Game header, Authorization header and body, so tests can
 * see exactly what the client sent. connect is private and is called by reflection; the helper
 * then polls ShadowGame's log for about five seconds until the callback for that request appears.
 */
package com.zaldarix.kumapara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.elrario.lib.CCTSLProjectApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpTest extends GameTest {
    private ServerSocket server;
    private String base;

    /**
     * A plain HTTP server on 127.0.0.1 (the JDK's would rename Content-Type): it answers
     * "METHOD X-Game Authorization body"; /auth asks for basic auth, /missing is 404, /gzip and
     * /zip encode.
     */
    @Before
    public void startServer() throws Exception {
        // Port 0 asks for any free port; the server listens on loopback only with a backlog of 10.
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread serving = new Thread(() -> {
            // stopServer's close makes accept throw, the exception is swallowed, and the loop ends
            // because isClosed is then true.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    answer(s);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        serving.setDaemon(true);
        serving.start();
        base = "http://127.0.0.1:" + server.getLocalPort();
        launch();
    }

    private static void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        // The request line reads like "GET /path HTTP/1.1", so index 0 is the method and index 1
        // the path.
        String[] requestLine = in.readLine().split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // Header names are lowercased so lookups don't depend on the client's capitalisation;
            // each value is whatever follows the first colon, trimmed.
            headers.put(line.substring(0, line.indexOf(':')).toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
        }
        // The body length comes from Content-Length and is 0 when the header is absent, as for a
        // GET.
        char[] body = new char[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        in.read(body);
        String path = requestLine[1], auth = headers.get("authorization");
        // A request to /auth without credentials gets a 401 with a Basic challenge; the client's
        // repeat with credentials is what gets echoed.
        boolean challenge = path.equals("/auth") && auth == null;
        // Absent headers print as "null", so a GET with an X-Game header and no auth or body
        // echoes "GET kuma null ".
        byte[] text = (requestLine[0] + " " + headers.get("x-game") + " " + auth + " " + new String(body)).getBytes(StandardCharsets.UTF_8);
        if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(text);
            }
            text = zipped.toByteArray();
        }
        // Content-Length together with Connection: close tells the client where the body ends, and
        // each socket carries a single request.
        String head = "HTTP/1.1 " + (challenge ? "401 Unauthorized" : path.equals("/missing") ? "404 Not Found" : "200 OK")
                + "\r\nContent-Type: " + (path.equals("/zip") ? "application/zip" : "text/plain")
                + (challenge ? "\r\nWWW-Authenticate: Basic realm=\"game\"" : "")
                + (path.equals("/gzip") ? "\r\nContent-Encoding: gzip" : "")
                + "\r\nContent-Length: " + text.length + "\r\nConnection: close\r\n\r\n";
        OutputStream out = s.getOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(text);
        out.flush();
    }

    @After
    public void stopServer() throws IOException {
        server.close();
    }

    /** Calls connect as the game does through JNI and waits for its callback: { request, headers, body, ptr, isZip, code, thread }. */
    private List<Object> connect(String request, int type, byte[] body, String user) throws Exception {
        Method connect = CCTSLProjectApplication.class.getDeclaredMethod("connect", String.class, int.class, String.class, byte[].class, long.class, int.class, String.class, String.class);
        connect.setAccessible(true);
        // Counting callbacks first makes the next index the one for this request; the wait is at
        // most 500 polls of 10 ms.
        int before = calls("connectCallBack").size();
        // Arguments are the request JSON, the type (0 echoes GET, 1 echoes POST), content type,
        // body, pointer 77, timeout 5000, user and password.
        connect.invoke(null, request, type, "text/plain", body, 77L, 5000, user, "secret");
        for (int i = 0; i < 500 && calls("connectCallBack").size() == before; i++) {
            Thread.sleep(10);
        }
        List<Object> result = calls("connectCallBack").get(before);
        // The callback must hand back the request string and the pointer it was given.
        assertEquals(List.of(request, 77L), List.of(result.get(0), result.get(3)));
        return result;
    }

    private static String text(List<Object> result) {
        return new String((byte[]) result.get(2), StandardCharsets.UTF_8);
    }

    @Test
    public void getAndPostReachTheGame() throws Exception {
        String get = new JSONObject().put("url", base + "/echo").put("X-Game", "kuma").toString();
        List<Object> result = connect(get, 0, null, "");
        assertEquals(List.of(200, false), List.of(result.get(5), result.get(4)));
        assertEquals("GET kuma null ", text(result));
        assertEquals("text/plain", new JSONObject((String) result.get(1)).getString("Content-Type"));
        // The callback must come from a worker thread, not from the thread that called connect.
        assertNotSame(Thread.currentThread(), result.get(6));

        String post = new JSONObject().put("url", base + "/auth").toString();
        result = connect(post, 1, "hello".getBytes(StandardCharsets.UTF_8), "user");
        assertEquals(200, result.get(5));
        // The Authorization value echoed here is the Basic form of the user and password that
        // connect was given.
        assertEquals("POST null Basic dXNlcjpzZWNyZXQ= hello", text(result));
    }

    @Test
    public void gzipIsDecodedAndZipIsFlagged() throws Exception {
        // A gzip-encoded body is decoded before the callback, so the plain echo arrives; an
        // application/zip response sets the flag at index 4.
        assertEquals("GET null null ", text(connect(new JSONObject().put("url", base + "/gzip").toString(), 0, null, "")));
        assertEquals(true, connect(new JSONObject().put("url", base + "/zip").toString(), 0, null, "").get(4));
    }

    @Test
    public void errorStatusAndBadRequestGiveTheErrorResponse() throws Exception {
        // A 404 and a request string that is not JSON both produce the same error header JSON,
        // code -1 and an empty body.
        for (String request : new String[] { new JSONObject().put("url", base + "/missing").toString(), "not json" }) {
            List<Object> result = connect(request, 0, null, "");
            assertEquals("{\"resultCode\":\"-9999902\"}", result.get(1));
            assertEquals(List.of(-1, 0), List.of(result.get(5), ((byte[]) result.get(2)).length));
        }
    }
}
