/*
 * End-to-end Robolectric tests of the first-run flow: DownLoadActivity checks the version, fetches
 * the master list, downloads the listed zips, unzips them into gameDir and starts Splash.
 * checkUpdate is also tested on its own. Its first element is a result code, and when space is
 * short the shortfall and its unit follow. Files.write puts local files such as master.info in
 * place between steps.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Launch, version and data check, download and unzip, then Splash. */
public class DownloadTest extends Hosted {
    static final String HEADER = "id,name,url,size,write_size\n";
    static final String BASE = "1,base,http://game.example/files/base.zip,100,100\n";

    @Test
    public void launchDownloadsAndUnzipsTheDataThenOpensSplash() throws Exception {
        zip(new File(data, "files/base.zip"), "assets/", "assets/info.dat=sample", "assets/top.html=<p>");
        write("master.csv", HEADER + BASE);

        Activity top = host.launch(DownLoadActivity.class, new Intent(Intent.ACTION_MAIN));

        assertTrue(top instanceof Splash);
        // The request order shows the version check, then the master fetch, then each zip.
        assertEquals(asList("/android_api/check_version", "/android_api/dl_master", "/files/base.zip"), requests());
        assertEquals("sample", read(new File(gameDir, "assets/info.dat")));
        // top.html and master.info are stored under md5 names while info.dat keeps its own.
        // master.info holds 1, the id of the last row, and the zip is deleted after unzipping.
        assertTrue(new File(gameDir, "assets/" + DownLoadActivity.md5("top.html")).exists());
        assertEquals("1", read(new File(gameDir, DownLoadActivity.md5("master.info"))));
        assertFalse(new File(gameDir, "base.zip").exists());
    }

    @Test
    public void aFailedDownloadShowsTheNetworkErrorWhoseRetryStartsOver() throws Exception {
        write("master.csv", HEADER + BASE);

        // base.zip is not on the server yet, so the download fails with the network error.
        Activity first = host.launch(DownLoadActivity.class, new Intent(Intent.ACTION_MAIN));
        AlertDialog dialog = alert();
        assertEquals("通信エラー", title(dialog));
        // Retry finishes this activity and starts a new DownLoadActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertTrue(first.isFinishing());
        assertTrue(host.top() instanceof DownLoadActivity);

        // A corrupt zip also ends in the network error; master.info stays 0 and the zip is kept in
        // gameDir.
        brokenZip(new File(data, "files/base.zip"), "assets/info.dat=sample data");
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertTrue(host.top() instanceof DownLoadActivity);
        assertEquals("通信エラー", title(alert()));
        assertEquals("0", read(new File(gameDir, "master.info")));
        assertTrue(new File(gameDir, "base.zip").exists());
    }

    private String[] check() {
        return Robolectric.buildActivity(DownLoadActivity.class).get().checkUpdate();
    }

    @Test
    public void checkUpdateResults() throws Exception {
        // Codes from checkUpdate()[0]: 1 with no storage, 3 with no master on the server, 0 when
        // there is something to fetch, 4 when master.info is past the last id, 3 for a row missing
        // write_size, and 2 for lack of space.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("1", check()[0]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        assertEquals("3", check()[0]);

        write("master.csv", HEADER + "#,comment,,,\n" + BASE);
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).get();
        assertEquals("0", activity.checkUpdate()[0]);
        assertEquals(1, activity.commentLines);
        // The comment row is counted in commentLines and left out of fileNames, whose second slot
        // stays null.
        assertArrayEquals(new String[] { "base", null }, activity.fileNames);

        Files.write(new File(gameDir, "master.info"), "2");
        assertEquals("4", check()[0]);
        // With nothing new, the fetched master.csv is deleted.
        assertFalse(new File(gameDir, "master.csv").exists());

        new File(gameDir, "master.info").delete();
        write("master.csv", HEADER + "1,base,http://game.example/files/base.zip,100\n");
        assertEquals("3", check()[0]);

        // 3145728 bytes is 3 MB. 256 available blocks of Robolectric's 4096-byte StatFs block give
        // 1 MB, so the shortfall is reported as 2.0 MB.
        write("master.csv", HEADER + "1,base,http://game.example/files/base.zip,100,3145728\n");
        ShadowStatFs.registerStats(gameDir.getParentFile(), 1024, 256, 256);
        assertArrayEquals(new String[] { "2", "2.0", "MB" }, check());
    }

    @Test
    public void missingStorageAsksForItAndNothingNewGoesStraightOn() throws Exception {
        // With no storage an alert asks for the card, and its positive button runs the check
        // again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        host.launch(DownLoadActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals("SDカードが挿入されていません", title(alert()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        write("master.csv", HEADER + BASE);
        gameDir.mkdirs();
        Files.write(new File(gameDir, "master.info"), "1");
        // master.info equals the only row's id and is_first_start is false, so the retry goes
        // straight to Splash without fetching base.zip.
        host.app.getSharedPreferences("pref", 0).edit().putBoolean("is_first_start", false).commit();
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();

        assertTrue(host.top() instanceof Splash);
        assertFalse(requests().contains("/files/base.zip"));
    }

    static class Files {
        /**
         * Creates the parent folders, then writes the text as UTF-8.
         */
        static void write(File f, String text) throws Exception {
            f.getParentFile().mkdirs();
            java.nio.file.Files.write(f.toPath(), text.getBytes("UTF-8"));
        }
    }
}
