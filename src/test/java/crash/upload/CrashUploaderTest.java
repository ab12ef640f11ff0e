/*
 * Robolectric tests that drive CrashUploader against a local CollectServer. AppConfig points at
 * one temporary folder of pending files, and the server saves what it receives into a second one.
 * Each test writes crash files of a chosen size and then checks which files arrived and which
 * stayed.
 */
package crash.upload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import collect.CollectServer;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class CrashUploaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private File received, pending;
    private String url;

    @Before
    public void setUp() throws Exception {
        received = tmp.newFolder();
        pending = tmp.newFolder();
        // Port 0 lets the system pick a free port, and the URL is built from the port actually
        // bound.
        server = CollectServer.start(0, received);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
        AppConfig.getInstance().appKey = "key";
        // uploadAll's test relies on crashDir being the pending folder, so that it finds d.gz and
        // e.gz there.
        AppConfig.getInstance().crashDir = pending;
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File log(String name, int size) throws Exception {
        // The content is size copies of x, so the byte count equals size, which the size checks in
        // the tests depend on.
        return Files.write(new File(pending, name).toPath(), "x".repeat(size).getBytes()).toFile();
    }

    @Test
    public void compressFileGzipsBesideTheLog() throws Exception {
        File gz = CrashUploader.compressFile(log("a.log", 1000));
        assertEquals(new File(pending, "a.log.gz"), gz);
        assertEquals("x".repeat(1000), new String(new GZIPInputStream(new FileInputStream(gz)).readAllBytes()));
        // A missing source file gives null rather than an exception.
        assertNull(CrashUploader.compressFile(new File(pending, "none.log")));
    }

    @Test
    public void uploadFileSendsNowOnlyWhenOnline() throws Exception {
        File f = log("b.gz", 300);
        CrashUploader.uploadFile(context, url, f, true);
        assertEquals("x".repeat(300), Files.readString(new File(received, "b.gz").toPath()));
        assertFalse(f.exists());
        // With no active network, the second call must leave c.gz in place, so only b.gz reaches
        // the server.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CrashUploader.uploadFile(context, url, f = log("c.gz", 300), true);
        assertTrue(f.exists());
        assertEquals(1, received.list().length);
    }

    @Test
    public void uploadAllSendsEveryPendingFile() throws Exception {
        log("d.gz", 300);
        log("e.gz", 400);
        CrashUploader.uploadAll(context, url);
        assertEquals(2, received.list().length);
        assertEquals(0, pending.list().length);
    }

    @Test
    public void uploadFileStopsAtDailyCap() throws Exception {
        File f = log("f.gz", 300);
        // Recording MAX_UPLOADS_PER_DAY uploads makes today's count 20, which canUpload rejects
        // because 20 < 20 fails, so f must stay unsent.
        for (int i = 0; i < UploadLimiter.MAX_UPLOADS_PER_DAY; i++) {
            UploadLimiter.recordUpload(context, f);
        }
        CrashUploader.uploadFile(context, url, f, false);
        assertTrue(f.exists());
        assertEquals(0, received.list().length);
    }

    @Test
    public void postFileDropsSmallFileAndFailsOnNon200() throws Exception {
        File small = log("g.gz", 100);
        // The 100-byte file is rejected and deleted, while the 300-byte and 400-byte files in the
        // other tests are sent.
        assertFalse(CrashUploader.postFile(url, small, false));
        assertFalse(small.exists());
        File f = log("h.gz", 300);
        // The server has no /x context, so this request gets a non-200 reply, and uploadFile must
        // then keep the file.
        assertFalse(CrashUploader.postFile(url.replace("upload", "x"), f, false));
        CrashUploader.uploadFile(context, url.replace("upload", "x"), f, false);
        assertTrue(f.exists());
    }
}
