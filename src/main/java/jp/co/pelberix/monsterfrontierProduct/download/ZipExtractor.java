/*
 * Unpacks a zip archive into a directory and skips entries whose path would leave it. Each created
 * directory whose name contains ".swf" is recorded in the "pref" shared preferences. Extracted
 * images and audio go to AssetDownloader.addPrefixToFile while media scanning is on. unzipIfExists
 * extracts and then deletes the archive. One 32 KB buffer is reused for every entry, so one
 * instance should not unzip on two threads at once.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zipロードユーティリティ
 * 
 */
public class ZipExtractor {
	private Context context;
	byte[] buffer = new byte[32 * 1024];
	
	/**
	 * Resolved once at construction and used only for the path handed to the prefix step, not for
	 * where files are written.
	 */
	private String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	private boolean mediaScanEnabled;
	
	public ZipExtractor(final Context context,final boolean mediaScanEnabled) {
		this.context = context;
		this.mediaScanEnabled = mediaScanEnabled;
	}
	
	/**
	 * zipファイルを解凍する。
	 * @param zipfile 解凍元zipファイル
	 * @param directory 解凍先ディレクトリ
	 * @throws IOException
	 */
	public void unzipFile(final File zipfile, final String directory) throws IOException {
		Log.d(getClass().getName(),"unzipFile zipfile : "+zipfile.getName());
		Log.d(getClass().getName(),"unzipFile directory : "+directory);
		
		// Any archive whose name contains card_flash turns media handling off, and the field is
		// never reset, so it stays off for later calls on this instance.
		if (zipfile.getName().indexOf("card_flash") != -1) {
			mediaScanEnabled = false;
		}
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		ZipEntry item;
		try {
			zis = new ZipInputStream(new FileInputStream(zipfile));
			while ((item = zis.getNextEntry()) != null) {
				int len;
				String name = item.getName();
				// 解凍先ディレクトリの外を指すエントリは展開しない
				if (directory != null && !isInsideDirectory(directory, name)) {
					continue;
				}
				if (item.isDirectory()) {
					// フォルダ作成
					File folder = new File(directory, name);
					folder.mkdirs();
					if (folder.getName().indexOf(".swf") != -1) {
						Log.d(getClass().getName(),"unzipFile dir : "+folder.getName());
						// フォルダ作成時に状態を保存
						SharedPreferences pref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						// キー名にフォルダ名を、値にzipファイル名を保存
						editor.putString(folder.getName(), zipfile.getName());
						editor.commit();
					}
				} else {
					// 書き込み
					File file = new File(directory, name);
					// Parents are created because a file entry can arrive without, or before, its
					// directory entry.
					file.getParentFile().mkdirs();
					fos = new FileOutputStream(file);
					// read returns -1 at the end of the current entry, not of the archive, so this
					// copies exactly one entry.
					while ((len = zis.read(buffer)) != -1) {
						if (len != 0) fos.write(buffer, 0, len);
					}
					fos.close();

					// Matched as a substring anywhere in the name, so "a.png.bak" also qualifies.
					if(mediaScanEnabled && (name.indexOf(".png") != -1 || name.indexOf(".jpg") != -1 || name.indexOf(".mp3") != -1 || name.indexOf(".ogg") != -1)){
						// 画像・音声ファイルは展開後に追加処理へ渡す
						String path = sdCardPath + "/" + "jp.co.pelberix.monsterfrontierProduct2/" + name;
						AssetDownloader.addPrefixToFile(path);
					}
				}
			}
		} catch (FileNotFoundException fe) {
			Log.e(getClass().getName(),"FileNotFoundException : " + fe.getMessage());
			throw fe;
		} catch (IOException ioe) {
			Log.e(getClass().getName(),"IOException : " + ioe.getMessage());
			throw ioe;
		} finally {
			if (zis != null) {
				zis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}
	
	/**
	 * エントリの展開先が解凍先ディレクトリの中にあるかを判定する。
	 */
	private static boolean isInsideDirectory(final String directory, final String name) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
		// such as /data/out2 matching root /data/out. Entry "../x" under /data/out resolves to
		// /data/x and is rejected.
		String root = new File(directory).getCanonicalPath();
		if (!root.endsWith(File.separator)) {
			root = root + File.separator;
		}
		return new File(directory, name).getCanonicalPath().startsWith(root);
	}
	
	/**
	 * zipファイルが存在する場合に解凍する。
	 * @param path zipファイル
	 * @param directory 解凍先ディレクトリ
	 * @throws IOException
	 */
	public void unzipIfExists(final String path, final String directory) throws IOException {
		File file = new File(path);

		if (file.exists()) {
			Log.d(getClass().getName(),"zipfile is exist.");
			/* ファイルが存在する */

			unzipFile(file, directory);
			// Reached only after a successful unzip; an IOException propagates first and leaves
			// the archive in place.
			file.delete();

		} else {
			Log.d(getClass().getName(),"zipfile is not exist.");
		}
	}
}
