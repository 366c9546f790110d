/*
 * Tests DownloadPack against a local HTTP server that serves 100000 seeded random bytes, so each
 * run compares against the same data. The server records each Range header and can stall after the
 * first half until the gate latch opens. That stall lets a test pause or cancel a download at a
 * known point before the rest arrives. Helpers poll the download's status or progress for up to
 * five seconds.
 */
package talrabex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class DownloadPackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] data = new byte[100000];
    /**
     * Filled by the server's handler threads and read by the test thread.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    private final CountDownLatch gate = new CountDownLatch(1);
    private HttpServer server;

    /**
     * Serves data under /file/; "slow" paths hold the second half back until the gate opens,
     * "plain" paths ignore Range and always send the whole file with 200.
     */
    @Before
    public void startServer() throws IOException {
        new Random(7).nextBytes(data);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String range = exchange.getRequestHeaders().getFirst("Range");
                ranges.add(range);
                boolean plain = path.contains("plain");
                // Strips everything but digits, so bytes=50000- gives 50000; a plain path starts
                // at 0 whatever was asked.
                int from = plain ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(plain ? 200 : 206, data.length - from);
                OutputStream out = exchange.getResponseBody();
                // The first write ends at the midpoint, or sends nothing when the request already
                // starts past it.
                int half = Math.max(from, data.length / 2);
                out.write(data, from, half - from);
                out.flush();
                try {
                    if (path.contains("slow")) {
                        gate.await(5, TimeUnit.SECONDS);
                    }
                    out.write(data, half, data.length - half);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                } finally {
                    out.close();
                }
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Opens the gate so any handler still waiting finishes before the server stops.
        gate.countDown();
        server.stop(0);
    }

    private DownloadPack download(String name) throws IOException {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/file/" + name);
        return new DownloadPack(url, new File(folder.getRoot(), name));
    }

    private void waitFor(DownloadPack download, DownloadPack.Status status) throws InterruptedException {
        for (int i = 0; i < 500 && download.getStatus() != status; i++) {
            Thread.sleep(10);
        }
        assertEquals(status, download.getStatus());
    }

    private void waitForHalf(DownloadPack download) throws InterruptedException {
        // Half progress means the first 50000 bytes arrived; on a slow path the server then holds
        // the rest back, so the download stays there.
        for (int i = 0; i < 500 && download.getProgress() < 50; i++) {
            Thread.sleep(10);
        }
        assertTrue(download.getProgress() >= 50);
    }

    /** Pauses the download half-way, resumes it and checks the saved file. */
    private void pauseAndResume(String name) throws Exception {
        DownloadPack download = download(name);
        waitForHalf(download);
        download.pause();
        // The new thread waits on the download's lock until the old one leaves run, and the old
        // one stays blocked in a read until the gate opens.
        download.start();
        gate.countDown();
        waitFor(download, DownloadPack.Status.COMPLETE);
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), name).toPath()));
    }

    @Test
    public void downloadCompletesWithTheServedBytes() throws Exception {
        DownloadPack download = download("data.bin");
        waitFor(download, DownloadPack.Status.COMPLETE);
        assertEquals(100, download.getProgress());
        assertArrayEquals(data, Files.readAllBytes(new File(folder.getRoot(), "data.bin").toPath()));
    }

    @Test
    public void resumeAsksOnlyForTheMissingBytes() throws Exception {
        pauseAndResume("slow.bin");
        assertEquals(2, ranges.size());
        assertEquals("bytes=0-", ranges.get(0));
        // The resumed request starts at or past the midpoint because the paused thread may write
        // one more buffer before it sees it was replaced.
        assertTrue(Integer.parseInt(ranges.get(1).replaceAll("\\D", "")) >= data.length / 2);
    }

    @Test
    public void resumeFromAServerThatIgnoresRangeRestartsTheFile() throws Exception {
        // The 200 reply resets the byte count, so the file is truncated and written again from
        // byte 0, and the final comparison checks the result.
        pauseAndResume("slow-plain.bin");
    }

    @Test
    public void missingFileEndsInError() throws Exception {
        // This path lies outside the /file/ context, so the server answers 404 and DownloadPack
        // ends in ERROR.
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.bin");
        DownloadPack download = new DownloadPack(url, new File(folder.getRoot(), "missing.bin"));
        waitFor(download, DownloadPack.Status.ERROR);
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        DownloadPack download = download("slow.bin");
        waitForHalf(download);
        download.cancel();
        gate.countDown();
        // Gives the download thread time to read its next buffer and leave the loop without
        // reaching the full size.
        Thread.sleep(300);
        assertEquals(DownloadPack.Status.CANCELLED, download.getStatus());
        assertTrue(download.getProgress() < 100);
    }
}
