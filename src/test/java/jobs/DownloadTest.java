/*
 * Tests DownloadManager and the start-image download against the stub school server and a local
 * HttpServer. Listener callbacks may arrive on download threads, so results go into
 * CopyOnWriteArrayLists and the tests poll with waitFor. Each callback is folded into one int,
 * status × 1000 + progress, so one list records both the order of states and the progress; for
 * example, COMPLETE at 100 becomes STATUS_COMPLETE × 1000 + 100.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.webkit.WebView;

import app.util.FileUtil;
import app.util.PasswordEncoder;
import app.util.PrefsUtil;

import com.selnovia.wxhks.R;
import com.selnovia.wxhks.ui.H5BrowerActivity;
import com.selnovia.wxhks.ui.LoadingActivity;

import com.sun.net.httpserver.HttpServer;

import download.DownloadManager;
import download.info.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import stub.SchoolServer;
import support.AppTest;

public class DownloadTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean same(File file, String served) throws Exception {
        // Compares the whole content byte for byte with the served copy under
        // stubs/server-data/files; a missing file counts as different.
        return file.isFile() && Arrays.equals(Files.readAllBytes(file.toPath()),
                Files.readAllBytes(new File("stubs/server-data/files", served).toPath()));
    }

    private static void waitForFile(File file, String served) {
        // Any read failure, such as a file not yet written, counts as "not yet" and the wait
        // continues.
        waitFor(() -> { try { return same(file, served); } catch (Exception e) { return false; } });
    }

    /** Starts the app with a stored student account; returns once its sign-in reply is handled. */
    static LoadingActivity signedIn(SchoolServer server) throws IOException {
        PrefsUtil prefs = PrefsUtil.getInstance();
        // These stored values let launch skip the consent and sign-in screens and sign in at once
        // with the stored account, given as "id,encoded password".
        prefs.putValue("PRIVACYPROTOCOL", true);
        prefs.putValue("LOGIN_TYPE", 728);
        prefs.putValue("SCHOOL_NET", server.getBaseUrl());
        prefs.putValue("ACCOUNT", "2023001," + PasswordEncoder.encode("123456"));
        LoadingActivity start = launch().get();
        // START gets a value once the sign-in reply is handled, which is the point this method
        // waits for.
        waitFor(() -> !prefs.getString("START").isEmpty());
        return start;
    }

    private static DownloadInfo info(String url, String dir) {
        DownloadInfo info = new DownloadInfo();
        info.setUrl(url);
        info.setPath(dir);
        return info;
    }

    /** Rule: READY first, DOWNLOADING with progress, COMPLETE at 100 with the file in place; an HTTP error ends in ERROR with no file. */
    @Test
    public void downloadSuccessAndHttpError() throws Exception {
        signedIn(server);
        String dir = FileUtil.cachePath + "/docs/";
        final List<Integer> ok = new CopyOnWriteArrayList<>(), bad = new CopyOnWriteArrayList<>();
        final Thread[] worker = new Thread[1];
        DownloadManager manager = DownloadManager.getInstance(app);
        // Records the thread that delivered the callbacks so the last line can check it ends.
        manager.download(info(server.getBaseUrl() + "files/guide.pdf", dir), r -> { ok.add(r.getStatus() * 1000 + r.getProgress()); worker[0] = Thread.currentThread(); });
        manager.download(info(server.getBaseUrl() + "files/gone.pdf", dir), r -> bad.add(r.getStatus() * 1000 + r.getProgress()));
        waitFor(() -> ok.contains(DownloadInfo.STATUS_COMPLETE * 1000 + 100) && bad.contains(DownloadInfo.STATUS_ERROR * 1000));
        // Both downloads report READY with progress 0 first.
        assertEquals(DownloadInfo.STATUS_READY * 1000, (int) ok.get(0));
        assertTrue(ok.contains(DownloadInfo.STATUS_DOWNLOADING * 1000 + 100));
        assertTrue(same(new File(dir, "guide.pdf"), "guide.pdf"));
        assertEquals(DownloadInfo.STATUS_READY * 1000, (int) bad.get(0));
        // A failed download leaves no file behind.
        assertFalse(new File(dir, "gone.pdf").exists());
        // ended tasks are dropped, so a retry starts afresh
        assertFalse(manager.tasks.containsKey(server.getBaseUrl() + "files/guide.pdf") || manager.tasks.containsKey(server.getBaseUrl() + "files/gone.pdf"));
        waitFor(() -> !worker[0].isAlive()); // the finished download's thread ends
    }

    /** Rule: a repeat request for a running URL only moves the results to the new listener; leftovers are replaced; a stored start image is not fetched again. */
    @Test
    public void repeatDownloadAndExistingFiles() throws Exception {
        LoadingActivity host = signedIn(server);
        final CountDownLatch gate = new CountDownLatch(1);
        // Port 0 takes any free port. The gate holds every reply so the two requests for one URL
        // overlap.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            // An interrupted wait returns without sending a reply.
            try { gate.await(); } catch (InterruptedException e) { return; }
            byte[] body = "new image".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        });
        slow.start();
        try {
            String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/bg.png";
            File target = new File(FileUtil.downloadDir, "bg.png");
            // A leftover partial file in the temp directory and an old file at the target are both
            // expected to be replaced.
            Files.write(new File(FileUtil.tempDir, "bg.png").toPath(), "partial".getBytes(StandardCharsets.UTF_8));
            Files.write(target.toPath(), "old image".getBytes(StandardCharsets.UTF_8));
            final List<Integer> first = new CopyOnWriteArrayList<>(), second = new CopyOnWriteArrayList<>();
            DownloadManager manager = DownloadManager.getInstance(host);
            manager.download(info(url, FileUtil.downloadDir), r -> first.add(r.getStatus()));
            // A second request for the same URL while the first is still held.
            manager.download(info(url, FileUtil.downloadDir), r -> second.add(r.getStatus()));
            gate.countDown();
            waitFor(() -> second.contains(DownloadInfo.STATUS_COMPLETE));
            // Once the second listener took over, the first one had seen only READY.
            assertEquals(Arrays.asList(DownloadInfo.STATUS_READY), first);
            assertEquals("new image", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

            // With the image already stored, no task is created and START points at the existing
            // file.
            host.downloadBackground(url);
            assertFalse(manager.tasks.containsKey(url));
            assertEquals(target.getPath(), PrefsUtil.getInstance().getString("START"));
        } finally {
            // Stops at once, without waiting for open exchanges.
            slow.stop(0);
        }
    }

    /** the start image at start, then a long-pressed web image. */
    @Test
    public void downloadsStartImageAndWebImage() throws Exception {
        signedIn(server);
        // Signing in also downloads the start image into downloadDir and stores its path in START.
        waitForFile(new File(FileUtil.downloadDir, "start.png"), "start.png");
        assertEquals(FileUtil.downloadDir + "start.png", PrefsUtil.getInstance().getString("START"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        H5BrowerActivity page = Robolectric.buildActivity(H5BrowerActivity.class).setup().get();
        WebView web = (WebView) page.findViewById(R.id.custom_webview);
        // Makes the long press act on an image at the given URL.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, server.getBaseUrl() + "files/icon.png"));
        // the WebView's own long-press goes through its (absent) engine here: call the listener it registers
        ((android.view.View.OnLongClickListener) web).onLongClick(web);
        // Confirms the save dialog.
        click(awaitDialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> page.getString(R.string.save_success).equals(toast()));
        // The image is saved under DCIM/Camera below cachePath with its served name.
        assertTrue(same(new File(FileUtil.cachePath + "/DCIM/Camera/", "icon.png"), "icon.png"));
    }
}
