package jp.co.pelberix.monsterfrontierProduct;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Zipファイルを解凍します。
 */
class ZipExtractor {

    final FileDownloadTask task;

    /**
     * This 32 KB buffer is reused for every entry, so one extractor must not extract two archives
     * at once.
     */
    byte[] buffer;

    ZipExtractor(FileDownloadTask task) {
        this.task = task;
        buffer = new byte[32 * 1024];
    }

    /**
     * zipファイルを解凍します。<br>
     *
     * @param file 解凍対象のzipファイル
     * @param destDir 解凍先のフォルダパス
     */
    public void extractZip(final File file, final String destDir) throws IOException {
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(file));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                String fileName = ze.getName();
                File newFile = new File(destDir, fileName);
                // The canonical-path check logs and skips any entry, such as ../x, that resolves
                // outside destDir.
                if (!isWithinDir(destDir, newFile)) {
                    Log.v("unzip", "skip entry : " + fileName);
                    continue;
                }
                // Parent folders are created for file entries too, so an archive without directory
                // entries extracts whole.
                if (ze.isDirectory()) {
                    // ディレクトリならディレクトリを作成
                    newFile.mkdirs();
                } else {
                    // ファイルなら指定されたディレクトリにファイルを作成
                    newFile.getParentFile().mkdirs();
                    fos = new FileOutputStream(newFile);
                    for (int n = 0, total = 0; (n = zis.read(buffer)) != -1; total = total + n) {
                        if (n == 0) {
                            continue;
                        }
                        // 書き込む
                        fos.write(buffer, 0, n);
                    }
                    // ファイルクローズ
                    fos.close();
                }
            }
        } catch (FileNotFoundException e) {
            // Errors are logged and rethrown, so the caller sees that the extraction failed.
            Log.v("unzip", "FileNotFoundException : " + e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.v("unzip", "IOException : " + e.getMessage());
            throw e;
        } finally {
            if (zis != null) {
                zis.close();
            }
            if (fos != null) {
                fos.close();
            }
        }
    }

    private static boolean isWithinDir(final String destDir, final File target) throws IOException {
        String base = new File(destDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is appended so that a base of /sd/app does not accept /sd/app2/x.
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Archiveを解凍します。<br>
     *
     * @param srcPath 解凍対象
     * @param destDir 解凍先のフォルダパス
     */
    public void extractArchive(final String srcPath, final String destDir)
            throws IOException {
        // Archiveを解凍
        File srcFile = new File(srcPath);
        // The zip is deleted only after a whole extraction; an error leaves it and reaches the caller.
        if (srcFile.exists()) {
            // zipファイルが存在する場合
            Log.v("unzip", "zipfile is exist.");
            // zipファイルを解凍
            extractZip(srcFile, destDir);
            // 使い終わったら削除
            srcFile.delete();
        } else {
            // zipファイルが存在しない場合などは何もしない
            Log.v("unzip", "zipfile is not exist.");
        }
    }
}
