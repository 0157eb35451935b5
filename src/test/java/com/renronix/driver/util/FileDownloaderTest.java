/*
 * Tests FileDownloader's shared instance against a JDK HttpServer on loopback that serves a
 * 3000-byte file at /app.apk and gives 404 for any other path. A Listener records each progress
 * value, the saved path and whether failure was reported. The tests await on those fields rather
 * than on return values. One test checks a full download saved under the given folder name, the
 * other a 404 and an empty URL.
 */
package com.renronix.driver.util;

import com.renronix.driver.AppTestCase;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest extends AppTestCase {

    /**
     * serveFiles fills this so the saved file can be compared byte for byte; (byte) i wraps every
     * 256, so index 300 holds 44.
     */
    private final byte[] apk = new byte[3000];
    private HttpServer files;
    private String base;

    /** A tiny file source on loopback: /app.apk is served, anything else is 404. */
    @Before
    public void serveFiles() throws IOException {
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port and backlog 0 takes the system default; base is
        // built from the port actually bound.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            boolean found = "/app.apk".equals(exchange.getRequestURI().getPath());
            // A hit declares its length of 3000 bytes. -1 tells the JDK server there is no body,
            // as for the 404.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            // Closing the body stream ends the exchange, and it is closed even for the 404 that
            // writes nothing.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(apk);
                }
            }
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort();
    }

    @After
    public void stopFiles() {
        // stop(0) closes the server at once without waiting for open exchanges.
        files.stop(0);
    }

    private static class Listener implements FileDownloader.DownloadListener {
        /**
         * path stays null and failed stays false until the matching callback sets them.
         */
        final List<Integer> progress = new ArrayList<>();
        String path;
        boolean failed;

        @Override
        public void onProgress(int p) {
            progress.add(p);
        }

        @Override
        public void onSuccess(String filePath) {
            path = filePath;
        }

        @Override
        public void onFailure() {
            failed = true;
        }
    }

    @Test
    public void downloadReportsProgressThenTheSavedFile() throws IOException {
        Listener l = new Listener();
        // The second argument is a folder name that ends up in the saved path, as checked below.
        FileDownloader.getInstance().download(base + "/app.apk", "driver", l);
        await(() -> l.path != null);
        assertTrue(l.path, l.path.endsWith("/driver/app.apk"));
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(l.path)));
        // The last progress value must be 100, and each value must be no lower than the one before
        // it.
        assertEquals(100, (int) l.progress.get(l.progress.size() - 1));
        for (int i = 1; i < l.progress.size(); i++) {
            assertTrue(l.progress.toString(), l.progress.get(i - 1) <= l.progress.get(i));
        }
        assertFalse(l.failed);
    }

    @Test
    public void missingFileOrNoUrlReportsFailure() {
        Listener missing = new Listener();
        FileDownloader.getInstance().download(base + "/gone.apk", "driver", missing);
        await(() -> missing.failed);
        assertNull(missing.path);
        // A 404 ends in onFailure with no progress reported and no path.
        assertTrue(missing.progress.isEmpty());

        Listener noUrl = new Listener();
        // An empty URL is reported through onFailure too, not thrown from download.
        FileDownloader.getInstance().download("", "driver", noUrl);
        await(() -> noUrl.failed);
    }
}
