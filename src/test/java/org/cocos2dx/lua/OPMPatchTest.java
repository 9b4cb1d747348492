/*
 * Tests the download and unpack step that runs when the app starts. It uses a local PackageServer
 * that serves files from a temporary directory. Each test builds the package set in pkg, starts
 * the server only when the scenario needs it, and launches the activity. It then checks which .zip
 * requests reached the server, what was unpacked into the files dir, and what the overlay shows.
 * fetched() drains the server's request log, so each call counts only the requests made since the
 * previous call. A finished install must end with the app launching AppActivity and exiting. A run
 * with nothing to fetch must show the game surface with no progress bar.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.pkg.PackageServer;

public class OPMPatchTest extends GameTestBase {

    /**
     * Directory the server publishes; tests rewrite files here between launches to make a new
     * release.
     */
    private File pkg;
    private PackageServer server;
    /**
     * The server gets 40000 random bytes, which barely compress, so reslib.zip stays large enough
     * for a 15000-byte prefix to count as a partial download. The unpacked reslib is compared byte
     * for byte against this array.
     */
    private byte[] reslib;

    @Before
    public void packages() throws Exception {
        pkg = Files.createTempDirectory("pkg").toFile();
        reslib = new byte[40000];
        // A fixed seed gives the same content and the same zip bytes on every run.
        new Random(7).nextBytes(reslib);
        put("version.txt", "1".getBytes());
        // release/main.lua is a nested entry, so the install must recreate the subdirectory under
        // the files dir.
        put("cfg.zip", zip("setting", "s1".getBytes(), "game.conf", "c".getBytes(), "release/main.lua", "m".getBytes()));
        put("reslib.zip", zip("reslib", reslib));
        put("kosdb.zip", zip("kos_config.db", "k".getBytes()));
    }

    @After
    public void stop() {
        // Removes any security manager left in place during the test before anything else runs.
        System.setSecurityManager(null);
        // server stays null when a test never calls serve(), and after the unreachable-server test
        // stops it and clears the field itself.
        if (server != null) server.stop();
    }

    private void put(String name, byte[] data) throws Exception {
        Files.write(new File(pkg, name).toPath(), data);
    }

    /**
     * Entries alternate a String name and its byte[] content. An odd count fails at entries[i +
     * 1], and a wrong type fails the cast.
     */
    private static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Closing the stream writes the zip's central directory; reading b before the close would
        // give an incomplete archive.
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            for (int i = 0; i < entries.length; i += 2) {
                z.putNextEntry(new ZipEntry((String) entries[i]));
                z.write((byte[]) entries[i + 1]);
            }
        }
        return b.toByteArray();
    }

    private void serve() throws Exception {
        // Until this runs, nothing listens on the port, which is how the unreachable-server test
        // fails its first launch.
        server = new PackageServer(pkg, 18572);
    }

    private String file(String name) throws Exception {
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()), "UTF-8");
    }

    private List<String> fetched() {
        List<String> out = new ArrayList<String>();
        // The request list is locked while it is copied and cleared, so a request logged by the
        // server in between is neither lost nor counted twice.
        synchronized (server.requests) {
            // Only .zip requests are kept, so fetches of version.txt or manifest.txt never change
            // the counts the tests assert.
            for (String r : server.requests) if (r.contains(".zip")) out.add(r);
            server.requests.clear();
        }
        return out;
    }

    /** A shown TextView starting with prefix; null prefix: the overlay's progress bar. */
    private View shown(String prefix) {
        // A breadth-first walk from the decor view that returns the first match. isShown() skips
        // matches inside hidden parents.
        List<View> todo = new ArrayList<View>();
        todo.add(activity.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.remove(0);
            if ((prefix == null ? v instanceof ProgressBar
                    : v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) && v.isShown()) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        return null;
    }

    /** Idles until the app exits (kept from ending the run); it must have launched itself first. */
    private void restarts() throws Exception {
        expectExit(() -> { });
        // If nothing was started, this is null and the test fails at getComponent().
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), i.getComponent().getClassName());
    }

    private void gameShows() throws Exception {
        waitFor("game", () -> activity.getGLSurfaceView().getVisibility() == View.VISIBLE);
        // With a null prefix, shown() looks for a progress bar; the overlay must be gone once the
        // game is visible.
        assertNull(shown(null));
    }

    @Test
    public void firstRunInstallsAndRestartsLaterRunsFetchOnlyWhatChanged() throws Exception {
        serve();
        launch();
        // During the first install the overlay's progress bar shows and the game surface stays
        // GONE.
        assertNotNull(shown(null));
        assertEquals(View.GONE, activity.getGLSurfaceView().getVisibility());
        restarts();
        assertEquals("s1", file("setting"));
        assertEquals("m", file("release/main.lua"));
        assertEquals("k", file("kos_config.db"));
        assertArrayEquals(reslib, Files.readAllBytes(new File(activity.getFilesDir(), "reslib").toPath()));
        assertEquals("1", file(".opm_pkg_version"));
        // Three state lines match the three zips, the .opm_dl staging directory is left empty, and
        // exactly three zips were fetched.
        assertEquals(3, file(".opm_pkg_state").trim().split("\n").length);
        assertEquals(0, new File(activity.getFilesDir(), ".opm_dl").list().length);
        assertEquals(3, fetched().size());

        launch();
        gameShows();
        // A launch with nothing changed fetches no zip and goes straight to the game.
        assertEquals(0, fetched().size());

        // The version is unchanged, yet a missing unpacked file causes only its own zip,
        // kosdb.zip, to be fetched again.
        new File(activity.getFilesDir(), "kos_config.db").delete();
        launch();
        restarts();
        assertEquals("[GET /pkg/kosdb.zip]", fetched().toString());
        assertEquals("k", file("kos_config.db"));

        // cfg.zip gets new content and the version goes to 2. Only cfg.zip is downloaded again,
        // and the stored version follows.
        put("cfg.zip", zip("setting", "s2".getBytes(), "game.conf", "c".getBytes(), "release/main.lua", "m".getBytes()));
        put("version.txt", "2".getBytes());
        launch();
        restarts();
        assertEquals("[GET /pkg/cfg.zip]", fetched().toString());
        assertEquals("s2", file("setting"));
        assertEquals("2", file(".opm_pkg_version"));
    }

    @Test
    public void partialDownloadResumesAndWrongSha256IsFetchedAgain() throws Exception {
        byte[] whole = Files.readAllBytes(new File(pkg, "reslib.zip").toPath());
        // The activity does not exist yet, so the staging directory is found through the
        // application's files dir.
        File dl = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".opm_dl");
        dl.mkdirs();
        byte[] part = Arrays.copyOf(whole, 15000);
        // Flips one bit inside the kept prefix, so resuming from byte 15000 yields a zip whose
        // checksum cannot match.
        part[100] ^= 1;
        Files.write(new File(dl, "reslib.zip.part").toPath(), part);
        serve();
        launch();
        restarts();
        List<String> got = fetched();
        // First a range request continues the part file from byte 15000. After the checksum fails,
        // a plain GET fetches the whole zip. The two remaining entries are the other two zips.
        assertTrue(got.toString(), got.remove("GET /pkg/reslib.zip bytes=15000-"));
        assertTrue(got.toString(), got.remove("GET /pkg/reslib.zip"));
        assertEquals(2, got.size());
        assertArrayEquals(reslib, Files.readAllBytes(new File(activity.getFilesDir(), "reslib").toPath()));
    }

    @Test
    public void unreachableServerFailsWithRetryOrStartsInstalledData() throws Exception {
        // No server is running, so the first launch ends on the failure screen with a retry button
        // and both messages, and the game stays hidden.
        launch();
        waitFor("retry button", () -> shown("Thử lại") != null);
        assertNotNull(shown("Không tải được dữ liệu game"));
        assertNotNull(shown("Không kết nối được máy chủ dữ liệu"));
        assertEquals(View.GONE, activity.getGLSurfaceView().getVisibility());
        serve();
        shown("Thử lại").performClick();
        // Retry hides the button at once, and the install then completes with the usual restart.
        assertNull(shown("Thử lại"));
        restarts();
        assertEquals("1", file(".opm_pkg_version"));

        // With data installed and the server gone, a launch still shows the game instead of
        // failing.
        server.stop();
        server = null;
        launch();
        gameShows();
    }

    @Test
    public void notEnoughSpaceSaysSo() throws Exception {
        // The manifest declares a reslib.zip size far beyond any free space, so the launch fails
        // on the space check before any zip is requested.
        put("manifest.txt", ("version 1\npkg reslib.zip 1000000000000000000 " + "0".repeat(64) + "\n").getBytes());
        serve();
        launch();
        waitFor("failure", () -> shown("Thử lại") != null);
        assertNotNull(shown("Không đủ dung lượng trống: cần thêm khoảng "));
        assertEquals(0, fetched().size());
    }
}
