/*
 * Tests JCall and HttpCore against a JDK HttpServer on a free loopback port, started before and
 * stopped after each test. The server's handler answers /echo with the request body, /file with 16
 * fixed bytes and any other path with a 500. Volley delivers answers on the main looper, so
 * idleUntil pumps it until a reference is set. Downloads and uploads through JCall report to
 * listeners awaited with latches. The HttpCore calls in the last test are asserted right after
 * they return.
 */
package com.lorletec.jfk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lorletec.jfk.call.JCall;
import com.lorletec.jfk.http.DownloadFileListener;
import com.lorletec.jfk.http.HttpCore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Network through JCall (Volley requests, HttpCore download and upload) against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = JApplication.class)
public class JCallTest {

    /**
     * The JSON answer is parsed into this type, its public fields matched by key.
     */
    public static class Book {
        public String name;
        public int count;
    }

    /**
     * The 16 bytes /file serves; the download's size and progress are checked against its length.
     */
    private static final byte[] FILE = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /echo answers the request body, /file a fixed file, anything else a 500 with a broken body
        server.createContext("/", ex -> {
            // The request body is read whatever the path, so no request is answered before its
            // body is consumed.
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            int status = 200;
            if (path.equals("/file")) {
                body = FILE;
            } else if (!path.equals("/echo")) {
                status = 500;
                // A 500 with a cut-off JSON body, so any path but /echo and /file fails both on
                // status and on parsing.
                body = "{\"name\":".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            // The length sets Content-Length. In this API 0 means a chunked response, so an empty
            // echo still ends once the exchange closes.
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The base ends in a slash, so tests append paths without one.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Volley delivers on the main looper: idle it until the answer is set. */
    private static void idleUntil(AtomicReference<?> ref) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 s. It returns quietly on timeout, leaving the
        // caller's assertion to fail on null.
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void jsonAndStringRequestsReturnParsedAnswers() throws Exception {
        AtomicReference<Object> json = new AtomicReference<>();
        // Both listeners set the same reference, so success or error ends the wait, and the
        // assertion message shows which one came.
        JCall.JsonResultRequest(Request.Method.POST, base + "echo", "{\"name\":\"书\",\"count\":3}", Book.class,
                json::set, json::set);
        idleUntil(json);
        assertTrue(String.valueOf(json.get()), json.get() instanceof Book);
        assertEquals("书", ((Book) json.get()).name);
        assertEquals(3, ((Book) json.get()).count);

        AtomicReference<Object> str = new AtomicReference<>();
        JCall.StringResultRequest(Request.Method.POST, base + "echo", Collections.singletonMap("k", "v 1"),
                str::set, str::set);
        idleUntil(str);
        // The echo returns the form body as sent: the space encoded as "+" and a trailing "&"
        // after the pair.
        assertEquals("k=v+1&", str.get());  // Volley's form encoding
    }

    @Test
    public void requestErrorsReachErrorListeners() throws Exception {
        AtomicReference<Object> json = new AtomicReference<>();
        // /missing answers 500, which reaches the error listener. "not json" echoed back fails to
        // parse, which also reaches it.
        JCall.JsonResultRequest(Request.Method.GET, base + "missing", null, Book.class, json::set, json::set);
        idleUntil(json);
        assertTrue(json.get() instanceof VolleyError);
        AtomicReference<Object> badBody = new AtomicReference<>();
        JCall.JsonResultRequest(Request.Method.POST, base + "echo", "not json", Book.class, badBody::set, badBody::set);
        idleUntil(badBody);
        assertTrue(badBody.get() instanceof VolleyError);
    }

    @Test
    public void downloadAndUploadReachServerAndReport() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Object> result = new AtomicReference<>();
        // Index 0 keeps the total from onStart, index 1 the last progress reported.
        int[] startAndLoaded = new int[2];
        JCall.downloadFile(base + "file", dir.getPath(), "a.bin", new DownloadFileListener() {
            public void onStart(int totalBytes) { startAndLoaded[0] = totalBytes; }
            public void onLoading(int progress, int totalBytes) { startAndLoaded[1] = progress; }
            public void onSuccess(File file) { result.set(file); done.countDown(); }
            public void onFailure(Exception t) { result.set(t); done.countDown(); }
        });
        // The listener may run on another thread, so the latch waits up to 10 s for either
        // outcome.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(new File(dir, "a.bin"), result.get());
        assertArrayEquals(FILE, Files.readAllBytes(((File) result.get()).toPath()));
        assertEquals(FILE.length, startAndLoaded[0]);
        // The last progress equals the total, so the whole file was reported.
        assertEquals(FILE.length, startAndLoaded[1]);

        File pic = new File(dir, "pic.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write("PNGDATA".getBytes(StandardCharsets.UTF_8));
        }
        AtomicReference<String> answer = new AtomicReference<>();
        CountDownLatch uploaded = new CountDownLatch(1);
        // The upload is a multipart body. The echo returns it raw, so each part is found by its
        // Content-Disposition header.
        JCall.uploadFile(base + "echo", Collections.singletonMap("title", "标题"), Collections.singletonMap("pic", pic),
                response -> { answer.set(response); uploaded.countDown(); },
                e -> uploaded.countDown());
        assertTrue(uploaded.await(10, TimeUnit.SECONDS));
        String body = answer.get();
        assertNotNull(body);
        assertTrue(body, body.contains("name=\"title\"") && body.contains("标题"));
        assertTrue(body, body.contains("name=\"pic\"; filename=\"pic.png\"") && body.contains("PNGDATA"));
    }

    @Test
    public void downloadAndUploadFailuresReachListeners() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        AtomicReference<Exception> failure = new AtomicReference<>();
        DownloadFileListener dl = new DownloadFileListener() {
            public void onStart(int totalBytes) { }
            public void onLoading(int progress, int totalBytes) { }
            public void onSuccess(File file) { }
            public void onFailure(Exception t) { failure.set(t); }
        };
        // no external storage mounted: refused before connecting
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The assertion right after relies on the failure being reported before this call returns.
        HttpCore.downloadFile(base + "file", dir.getPath(), "b.bin", dl);
        assertNotNull(failure.getAndSet(null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is now mounted, but /missing answers 500, which must also reach onFailure.
        HttpCore.downloadFile(base + "missing", dir.getPath(), "b.bin", dl);
        assertNotNull(failure.get());

        // a non-200 answer calls the error listener with null
        AtomicReference<String> called = new AtomicReference<>();
        HttpCore.uploadFile(base + "missing", Collections.singletonMap("a", "b"), null,
                response -> called.set("ok"), e -> called.set(e == null ? "null" : "exception"));
        // Read right after the call, so the non-200 answer is reported before the call returns.
        assertEquals("null", called.get());
    }
}
