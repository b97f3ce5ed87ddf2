/*
 * Builds a fresh host for each test: an empty temporary data folder, an sdcard folder under
 * target, and an AppHost created on both. It also resets the app's static purchase, push and
 * billing state, so nothing from one test reaches the next. Subclasses start screens through main,
 * find the page view through web, and read what the game server received through requests and
 * lastRequest. Dialogs and log lines are read through the Robolectric shadows. The write and zip
 * helpers put files into data, the folder both AppHost and GameServer are given, so they must run
 * before the screen that reads those files is launched.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import host.AppHost;
import host.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The host's part, set up once for every test: storage, media, store bind and game server. */
@RunWith(RobolectricTestRunner.class)
public abstract class Hosted {
    /**
     * Package name of the game; gameDir is the folder with this name inside the sdcard folder.
     */
    static final String GAME = "jp.co.pelberix.monsterfrontierProduct2";

    /**
     * As a JUnit rule the folder is created before and deleted after every test, so data always
     * starts empty.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected AppHost host;
    protected File data;
    protected File gameDir;

    @Before
    public void startHost() throws Exception {
        data = tmp.newFolder("data");
        // Fixed folder outside tmp, so the rule does not remove what tests leave on the sdcard.
        File sdcard = new File("target/sdcard-test").getAbsoluteFile();
        host = new AppHost(data, sdcard);
        gameDir = new File(sdcard, GAME);
        // the app keeps these in static fields, which outlive one test
        AppService.billingService = null;
        AppService.pendingRequests.clear();
        AppService.requestsById.clear();
        MonfroActivity.appService = null;
        MonfroActivity.purchaseIdle = true;
        MonfroActivity.macAddress = null;
        ResponseHandler.observer = null;
        GCMIntentService.pushUrl = "";
        AppReceiver.purchasePending = false;
        // Every test starts at version 1, given as "number,update URL"; tests that need a newer
        // version overwrite this file before launching anything.
        write("version.txt", "1,http://g.game.example/update");
    }

    @After
    public void stopHost() {
        // As an @After method this runs even when the test fails, so every host is closed.
        host.close();
    }

    /**
     * Writes text as UTF-8 into data, overwriting any earlier file. Parent folders are created
     * first, so names such as "a/b.txt" work.
     */
    void write(String name, String text) throws Exception {
        File f = new File(data, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A zip in the server's folder; an entry ending in "/" is a folder, else "path=content". */
    static void zip(File file, String... entries) throws Exception {
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                // Only the first '=' splits the entry, so content may itself contain '=':
                // "a.txt=x=1" makes entry "a.txt" with content "x=1". Text without '=' is written
                // as a name with no data, as a folder entry like "img/".
                int eq = entry.indexOf('=');
                out.putNextEntry(new ZipEntry(eq < 0 ? entry : entry.substring(0, eq)));
                if (eq >= 0) {
                    out.write(entry.substring(eq + 1).getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
    }

    /** A zip cut off two bytes into its one entry's data. */
    static void brokenZip(File file, String entry) throws Exception {
        zip(file, entry);
        byte[] whole = Files.readAllBytes(file.toPath());
        // Keeps 32 + indexOf('=') bytes: 30 for the fixed local header of the zip format, then the
        // name, whose length equals the index of '=', then 2 data bytes. For "a.txt=hello" that is
        // 37 bytes. The entry must contain '=', otherwise only 31 bytes remain.
        Files.write(file.toPath(), java.util.Arrays.copyOf(whole, 32 + entry.indexOf('=')));
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    MonfroActivity main() {
        // Launches through the host with an empty intent; the cast is needed because launch
        // returns a plain Activity.
        return (MonfroActivity) host.launch(MonfroActivity.class, new Intent());
    }

    WebView web(MonfroActivity activity) {
        return (WebView) activity.findViewById(R.id.webView_res);
    }

    List<String> requests() {
        List<String> paths = new ArrayList<String>();
        // Iterates a copy of server.requests, so the loop works on a snapshot of that list.
        for (GameServer.Request r : new ArrayList<GameServer.Request>(host.server.requests)) {
            paths.add(r.path);
        }
        return paths;
    }

    /**
     * Walks the whole list and keeps the last match, so the newest request to the path wins;
     * returns null when the path was never requested.
     */
    GameServer.Request lastRequest(String path) {
        GameServer.Request found = null;
        for (GameServer.Request r : new ArrayList<GameServer.Request>(host.server.requests)) {
            if (r.path.equals(path)) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Matches by substring, so "code 2" is also found in a line holding "code 20".
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        // String.valueOf makes a missing message compare as "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String title(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }
}
