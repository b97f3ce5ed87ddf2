/*
 * Tests of the rules under the game downloads. They cover the result codes of
 * AssetDownloader.downloadMasterFile and the et1 to et4 prefixes that replace media extensions on
 * disk. They also cover the two zip extractors, the xs image fetch, the failure paths of
 * DownLoadActivity2, and the MAC address lookup when Wi-Fi gives none. write and zip put files
 * where the test server serves them, and gameDir is where downloads land.
 */
package jp.co.pelberix.monsterfrontierProduct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;

import jp.co.pelberix.monsterfrontierProduct.download.AssetDownloader;
import jp.co.pelberix.monsterfrontierProduct.download.DeviceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

/** The rules under the downloads: master checks, the prefix scheme, unzipping, the download task. */
public class DataRulesTest extends Hosted {
    static final String HEADER = "id,name,url,size,write_size\n";

    @Test
    public void downloadMasterFileResults() throws Exception {
        // Code 1 when no storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(1, AssetDownloader.downloadMasterFile(host.app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // The # row is skipped. totalBytes is 30, the sum of the size column (10 + 20), not of
        // write_size (10 + 30 = 40).
        write("master.csv", HEADER + "1,a,http://game.example/a.zip,10,10\n#,note,,,\n2,b,http://game.example/b.zip,20,30\n");
        assertEquals(0, AssetDownloader.downloadMasterFile(host.app));
        assertArrayEquals(new String[] { "1", "2" }, AssetDownloader.fileIds);
        assertArrayEquals(new String[] { "a", "b" }, AssetDownloader.fileNames);
        assertEquals(30, AssetDownloader.totalBytes);

        java.nio.file.Files.write(new File(gameDir, "master.info").toPath(), "2".getBytes());
        // Code 4 once master.info already holds 2, the highest id in the master.
        assertEquals(4, AssetDownloader.downloadMasterFile(host.app));

        java.nio.file.Files.write(new File(gameDir, "master.info").toPath(), "1".getBytes());
        // With master.info back at 1 and a filesystem of 10 blocks with none free, the result is
        // code 2.
        ShadowStatFs.registerStats(gameDir.getParentFile(), 10, 0, 0);
        assertEquals(2, AssetDownloader.downloadMasterFile(host.app));

        // With the server stopped the master fetch fails: code 3.
        host.server.stop();
        assertEquals(3, AssetDownloader.downloadMasterFile(host.app));
    }

    @Test
    public void thePrefixSchemeHidesMediaExtensionsAndTheWalksUndoIt() throws Exception {
        // Each media extension gets its own prefix and loses the extension; removeExtensionPrefix
        // puts it back.
        String[][] pairs = { { "a.png", "et1a" }, { "b.jpg", "et2b" }, { "c.mp3", "et3c" }, { "d.ogg", "et4d" } };
        for (String[] pair : pairs) {
            assertEquals(pair[1], AssetDownloader.addExtensionPrefix(pair[0]));
            assertEquals(pair[0], AssetDownloader.removeExtensionPrefix(pair[1]));
        }
        // Other extensions pass unchanged.
        assertEquals("page.html", AssetDownloader.addExtensionPrefix("page.html"));

        File deep = new File(gameDir, "assets/card/x");
        deep.mkdirs();
        new File(deep, "face.png").createNewFile();
        new File(gameDir, "assets/card/page.html").createNewFile();
        // The walk recurses into assets/card/x and renames face.png, and leaves the html file as
        // it is; the reverse walk restores the original name.
        AssetDownloader.addPrefixToFiles(new File(gameDir, "assets").getPath());
        assertTrue(new File(deep, "et1face").exists());
        assertTrue(new File(gameDir, "assets/card/page.html").exists());
        AssetDownloader.removePrefixFromFiles(new File(gameDir, "assets").getPath());
        assertTrue(new File(deep, "face.png").exists());

        String page = new File(gameDir, "assets/card/page.html").getPath();
        // addPrefixToFile returns the full path, unchanged for a non-media file, while
        // removePrefixFromFile returns only the name.
        assertEquals(page, AssetDownloader.addPrefixToFile(page));
        assertEquals("page.html", AssetDownloader.removePrefixFromFile(page));
        new File(deep, "ab").createNewFile();
        // A name with no prefix comes back as it is.
        assertEquals("ab", AssetDownloader.removePrefixFromFile(new File(deep, "ab").getPath()));
    }

    @Test
    public void bothZipExtractorsSkipEntriesThatLeaveTheFolder() throws Exception {
        File archive = new File(tmp.getRoot(), "evil.zip");
        // Entries written as name=content become files, and names ending in / become folders.
        // ../outside.dat points outside the destination.
        zip(archive, "../outside.dat=x", "inside/", "inside/ok.dat=y", "inside/song.mp3=z", "inside/clip.swf/");
        File dest = tmp.newFolder("dest");

        // This package's extractor keeps names as they are, extracts the inside files and skips
        // the escaping entry.
        new ZipExtractor(null).extractZip(archive, dest.getPath());
        assertTrue(new File(dest, "inside/ok.dat").exists());
        assertTrue(new File(dest, "inside/song.mp3").exists());
        assertFalse(new File(tmp.getRoot(), "outside.dat").exists());

        gameDir.mkdirs();
        // The download package's extractor, built with true, also skips the escaping entry and
        // prefixes media names: song.mp3 becomes et3song.
        new jp.co.pelberix.monsterfrontierProduct.download.ZipExtractor(host.app, true).unzipFile(archive, gameDir.getPath());
        assertFalse(new File(gameDir.getParentFile(), "outside.dat").exists());
        assertTrue(new File(gameDir, "inside/et3song").exists());
        // A folder entry ending in .swf is recorded in pref under its name, with the zip's file
        // name as the value.
        assertEquals("evil.zip", host.app.getSharedPreferences("pref", 0).getString("clip.swf", ""));

        File flat = new File(tmp.getRoot(), "flat.zip");
        // Only a file entry, with no folder entries: both extractors must create deep/er
        // themselves.
        zip(flat, "deep/er/a.dat=a");
        new ZipExtractor(null).extractZip(flat, dest.getPath());
        assertTrue(new File(dest, "deep/er/a.dat").exists());
        new jp.co.pelberix.monsterfrontierProduct.download.ZipExtractor(host.app, true).unzipFile(flat, gameDir.getPath());
        assertTrue(new File(gameDir, "deep/er/a.dat").exists());

        File cards = new File(tmp.getRoot(), "card_flash.zip");
        zip(cards, "cards/", "cards/c1.png=p");
        // For a zip named card_flash.zip the png keeps its name, although the extractor is built
        // with true as above.
        new jp.co.pelberix.monsterfrontierProduct.download.ZipExtractor(host.app, true).unzipFile(cards, gameDir.getPath());
        assertTrue(new File(gameDir, "cards/c1.png").exists());
    }

    @Test
    public void xsImagesAreFetchedIntoTheirFolderOnly() throws Exception {
        write("xs/c1.png", "image");
        new File(gameDir, "assets/card_flash/xs").mkdirs();
        // A name that climbs out of the xs folder returns -1 and sends no request.
        assertEquals(-1, AssetDownloader.xsImageFile("../../escape.png"));
        assertFalse(requests().contains("/android_api/dl_xs_image"));

        // dlType 2 with a file list fetches c1.png into assets/card_flash/xs, and the activity
        // then finishes, leaving the stack empty.
        host.launch(DownLoadActivity2.class, new Intent().putExtra("dlType", 2).putExtra("downloadFile", new String[] { "c1.png", null }));
        assertEquals("image", read(new File(gameDir, "assets/card_flash/xs/c1.png")));
        assertTrue(host.stack.isEmpty());
    }

    /**
     * Extras for one zip, with id 3 and name more, at url, and a total size of 10.
     */
    private Intent extra(String url) {
        return new Intent().putExtra("dlId", new String[] { "3" }).putExtra("dlZipName", new String[] { "more" })
                .putExtra("dlZipUrl", new String[] { url }).putExtra("zipSizeTotal", 10L);
    }

    @Test
    public void aMissingZipFlagsTheErrorPageAndAFailedWriteShowsAnAlert() throws Exception {
        gameDir.mkdirs();
        // A zip the server lacks: the activity finishes and sets error_page in pref.
        host.launch(DownLoadActivity2.class, extra("http://game.example/files/missing.zip"));
        assertTrue(host.stack.isEmpty());
        assertTrue(host.app.getSharedPreferences("pref", 0).getBoolean("error_page", false));

        // With gameDir gone the write fails, so the activity stays and shows the data error alert.
        AssetDownloader.deleteDir(gameDir.getPath());
        gameDir.delete();
        host.launch(DownLoadActivity2.class, extra("http://game.example/files/missing.zip"));
        assertTrue(host.top() instanceof DownLoadActivity2);
        assertEquals("ゲームデータ準備中に異常が発生しました。", message(alert()));

        gameDir.mkdirs();
        // A corrupt zip gives the same alert and leaves master.info empty, so id 3 is not
        // recorded.
        brokenZip(new File(data, "files/more.zip"), "assets/more.dat=more data");
        host.launch(DownLoadActivity2.class, extra("http://game.example/files/more.zip"));
        assertEquals("ゲームデータ準備中に異常が発生しました。", message(alert()));
        assertEquals("", read(new File(gameDir, "master.info")));
    }

    @Test
    public void withoutAMacAddressTheWaitForWifiEnds() throws Exception {
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null);
        shadowOf(wifi).setConnectionInfo(info);
        String[] mac = { null };
        Thread lookup = new Thread(() -> mac[0] = DeviceUtil.getMacAddress(host.app));
        lookup.start();
        lookup.join(30000);
        assertEquals("", mac[0]);
    }
}
