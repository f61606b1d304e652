/*
 * Exercises DownloadTaskManager against an in-process HttpServer on loopback that serves one
 * 40,000-byte random file and answers another path with 404. Each test enqueues a url and a target
 * path and attaches a Recorder callback that turns events into strings. It then polls for the
 * expected string while idling the main looper, and checks the file bytes and the row
 * DownloadInfoTable keeps for the task id. The tests cover a full download, a resume from a
 * half-written file with a seeded database row, and a failing url.
 */
package com.torvetec.module.common.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.torvetec.module.common.download.util.DownloadDataBase;
import com.torvetec.module.common.download.util.DownloadInfo;
import com.torvetec.module.common.download.util.DownloadInfoTable;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    /**
     * Filled from Random(7) in setUp, so the bytes are the same on every run.
     */
    private final byte[] payload = new byte[40_000];
    /**
     * Copy-on-write lists, because the server thread and the callbacks add to them while the test
     * thread reads them.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(payload);
        // Port 0 takes a free port, and a backlog of 0 leaves the queue size to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Honours "Range: bytes=N-" with 206 and the rest of the file.
        server.createContext("/files/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Handles only the form bytes=N-: for "bytes=20000-", the text between the prefix
                // and the trailing dash is 20000.
                from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
                // For a start of 20000 this header reads "bytes 20000-39999/40000".
                exchange.getResponseHeaders().add("Content-Range",
                        "bytes " + from + "-" + (payload.length - 1) + "/" + payload.length);
            }
            // Sends 206 for a ranged request and 200 otherwise, with the length of what remains:
            // 40,000 - 20,000 = 20,000 in the resume test.
            exchange.sendResponseHeaders(range != null ? 206 : 200, payload.length - from);
            exchange.getResponseBody().write(payload, from, payload.length - from);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Built from the bound address so it holds the port actually taken.
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void enqueueDownloadsTheFileAndRecordsIt() throws Exception {
        File target = new File(app.getFilesDir(), "wall/full.jpg");
        long id = DownloadTaskManager.enqueue(app, base + "/files/full.jpg", target.getPath());
        // The callback is attached after enqueue, by looking the task up by its id.
        DownloadTaskManager.findTaskById(id).setCallback(new Recorder());

        awaitEvent("complete " + id);
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        DownloadInfo row = DownloadInfoTable.query(DownloadDataBase.getInstance(app), id);
        // After completion the row holds status 3, with both byte counts at the full 40,000.
        assertEquals(3, row.getStatus());
        assertEquals(payload.length, row.getDownloadedBytes());
        assertEquals(payload.length, row.getFileSize());
    }

    @Test
    public void partialDownloadResumesWithRange() throws Exception {
        String url = base + "/files/part.jpg";
        File target = new File(app.getFilesDir(), "part.jpg");
        int half = payload.length / 2;
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(payload, 0, half);
        }
        // Built only to learn the id for this url and path; the enqueue below must return the same
        // id, so the seeded row belongs to the task.
        long id = new DownloadTask(app, url, target.getPath()).getId();
        // Seeds a row saying 20,000 of 40,000 bytes are done, with status 4, the value the error
        // test expects after a failure.
        DownloadInfoTable.insert(DownloadDataBase.getInstance(app),
                new DownloadInfo(id, url, target.getPath(), payload.length, half, 4));

        assertEquals(id, DownloadTaskManager.enqueue(app, url, target.getPath()));
        DownloadTaskManager.findTaskById(id).setCallback(new Recorder());

        awaitEvent("complete " + id);
        // Exactly one ranged request was made, starting right after the bytes already on disk.
        assertEquals(Arrays.asList("bytes=" + half + "-"), ranges);
        assertArrayEquals(payload, Files.readAllBytes(target.toPath()));
        // Progress counts the whole file, so it ends at 40000/40000 rather than at the 20,000
        // bytes fetched.
        assertTrue(events.contains("progress " + id + " " + payload.length + "/" + payload.length));
    }

    @Test
    public void failingUrlEndsInErrorStatus() throws Exception {
        File target = new File(app.getFilesDir(), "missing.jpg");
        long id = DownloadTaskManager.enqueue(app, base + "/missing", target.getPath());
        DownloadTaskManager.findTaskById(id).setCallback(new Recorder());

        // The 404 is reported with error code -5, and the row ends at status 4.
        awaitEvent("error " + id + " -5");
        assertEquals(4, DownloadInfoTable.query(DownloadDataBase.getInstance(app), id).getStatus());
    }

    /**
     * Polls every 20 ms for up to 10 seconds, idling the main looper so callbacks posted there
     * run; on timeout the message lists every event seen.
     */
    private void awaitEvent(String event) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!events.contains(event)) {
            assertTrue("no \"" + event + "\" in " + events, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Turns each callback into a string such as "progress 7 20000/40000" for awaitEvent to match.
     */
    private class Recorder implements DownloadTask.DownloadCallback {
        @Override
        public void onComplete(long taskId) {
            // Completion must be delivered on the main looper's thread.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            events.add("complete " + taskId);
        }

        @Override
        public void onProgress(long taskId, long downloadedBytes, long totalBytes) {
            events.add("progress " + taskId + " " + downloadedBytes + "/" + totalBytes);
        }

        @Override
        public void onError(long taskId, int errorCode, String reason) {
            events.add("error " + taskId + " " + errorCode);
        }
    }
}
