/*
 * Downloads and tracks game assets on external storage: it asks a server for the newest app
 * version, fetches a CSV master list and works out which asset files to fetch and whether there is
 * room for them, downloads single images, and renames media files between real extensions and
 * "et1".."et4" prefixes. fetchMasterFile must run first; it sets the shared masterFile, which
 * prepareZipDownload and downloadMasterFile then parse and delete. Those two fill the public
 * static fileIds, fileNames, fileTypes and totalBytes for the caller, and fetchNewVersionCode
 * fills downLoadUrl. All state is static and unsynchronised, so calls from several threads would
 * overwrite each other's results.
 */
package jp.co.pelberix.monsterfrontierProduct.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

import au.com.bytecode.opencsv.CSVReader;

public class AssetDownloader {
	/**
	 * The CSV saved by fetchMasterFile; it is only valid after that call returns 0, and the
	 * parsers delete it when they finish.
	 */
	private static File masterFile;
	/**
	 * The version read from master.info during the last downloadMasterFile call, or 0 if that file
	 * was missing or empty.
	 */
	private static int masterVersion;
	
	/**
	 * The text after the first comma of the version-check reply; set to empty when that reply
	 * cannot be parsed.
	 */
	public static String downLoadUrl = "";
	/**
	 * Parallel arrays, one entry per asset to fetch, taken from CSV columns 0, 1 and 2; index i of
	 * each array describes the same row.
	 */
	public static String fileIds[] = null;
	public static String fileNames[] = null;
	public static String fileTypes[] = null;
	/**
	 * The sum of CSV column 3 over the selected rows; column 4 is used separately for the
	 * free-space check.
	 */
	public static long totalBytes = 0l;
	
	/**
	 * Read once when the class loads, so a storage change after that is not seen.
	 */
	private static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	// 現在のバージョンコードを取得
	public static int getAppVersionCode(Context context) {
    	// Returns the installed versionCode, or -1 if the package manager does not know this
    	// package name.
    	PackageManager packageManager = context.getPackageManager();

    	PackageInfo packageInfo;
    	try {
    		packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
    	} catch (NameNotFoundException e) {
    		e.printStackTrace();
    		Log.e(context.getClass().getName(),"getAppVersionCode() : " + e.getMessage());
    		return -1;
    	}
    	Log.d(context.getClass().getName(),"getAppVersionCode() versionCode : " + packageInfo.versionCode);
    	Log.d(context.getClass().getName(),"getAppVersionCode() Android ver. : " + android.os.Build.VERSION.RELEASE);
    	
    	return packageInfo.versionCode;
    }
	/**
	 * Posts m, app_ver, os_ver and imei to the version-check endpoint and reads one line shaped
	 * "version,url". For example, "12, path" returns 12 and sets downLoadUrl to "path". It returns
	 * -1 on a network error, a non-200 status, or a line that cannot be parsed.
	 */
	public static int fetchNewVersionCode(Context context, int originVer, String get_m) {
    	
    	int new_ver_row = -1;
    	
    	String url = getRootUrl() + "/android_api/check_version";
    	Log.d(context.getClass().getName(), "getNewVersionCode() app check version url : " + url);
    	
    	HttpResponse response;
    	try {
    		DefaultHttpClient httpClient = new DefaultHttpClient();
    		List< NameValuePair > postParameters = new ArrayList< NameValuePair >();
    		postParameters.add(new BasicNameValuePair("m", get_m));
    		postParameters.add(new BasicNameValuePair("app_ver", originVer + ""));
    		postParameters.add(new BasicNameValuePair("os_ver", android.os.Build.VERSION.RELEASE + ""));
    		// The device id is sent as the imei form field.
    		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    		String imei = tm.getDeviceId();
    		postParameters.add(new BasicNameValuePair("imei", imei));
    		HttpPost post = new HttpPost(url);
    		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, HTTP.UTF_8);
    		post.setEntity(formEntity);
    		
    		response = httpClient.execute(post);
    		
    	} catch (Exception e) {
    		Log.e(context.getClass().getName(), "getNewVersionCode() Exception : " + e.getMessage());
    		e.printStackTrace();
    		return new_ver_row;
    	}
    		
    	// On a non-200 status downLoadUrl keeps whatever value it had before.
    	int statusCode = response.getStatusLine().getStatusCode();
    	Log.d(context.getClass().getName(), "getNewVersionCode() statusCode : " + statusCode);
    	
    	if (HttpURLConnection.HTTP_OK == statusCode) {
    		
    		HttpEntity entity = response.getEntity();
    		
    		try {
    			
    			InputStream content = entity.getContent();
    			BufferedReader reader = new BufferedReader(new InputStreamReader(content));
    			String line = reader.readLine();
    			reader.close();
    			Log.d(context.getClass().getName(), "getNewVersionCode() readLine : " + line);
    			
    			// Splits at the first comma only, so any later commas stay in downLoadUrl; a line
    			// with no comma makes substring throw, which the catch below turns into -1.
    			String newVer = line.substring(0, line.indexOf(",")).trim();
    			downLoadUrl = line.substring(line.indexOf(",") + 1).trim();
    			
    			Log.d(context.getClass().getName(), "getNewVersionCode() new_ver : " + newVer);
    			Log.d(context.getClass().getName(), "getNewVersionCode() url : " + downLoadUrl);
    			
    			new_ver_row = Integer.parseInt(newVer);
    			
    		} catch (Exception e2) {
    			e2.printStackTrace();
				Log.e(context.getClass().getName(), "getNewVersionCode() Exception2 : " + e2.getMessage());
				// Cleared so a half-parsed reply never leaves a stale URL behind.
				downLoadUrl = "";
    			return new_ver_row;
			}
    		
    	} else {
    		return new_ver_row;
    	}

    	return new_ver_row;
	}
	
	// playJSAnimation用ダウンロード準備
	public static int prepareZipDownload(Context context, String fileName) {
		// Selects the single master row whose name matches fileName and checks free space for it.
		// It returns fetchMasterFile's code (1 or 3) on fetch failure, -1 or -2 on read errors, -4
		// if StatFs rejects the path, 2 when space is short, and otherwise 0.
		int result = 0;
		long getSize = 0l;
		long memSize = 0l;
		
		
		Log.d(context.getClass().getName(), "masterファイルダウンロード（playJSAnimation用）開始");
		
		// masterFile is only valid when this returns 0, so nothing below runs otherwise.
		result = fetchMasterFile(context);
		
		if(result == 0) {
			CSVReader reader = null;
			try {
				reader = new CSVReader(new FileReader(masterFile));
				String[] line;
				
				// Reset before scanning, so if no row matches the caller sees empty arrays, zero
				// bytes and a result of 0.
				totalBytes = 0l;
				fileIds     = new String[0];
				fileNames   = new String[0];
				fileTypes   = new String[0];
				
				while((line = reader.readNext()) != null) {
					
					// Skips the header row and "#" comment rows.
					if(line[0].equals("id") || line[0].equals("#")) {
						continue;
					}
					
					// 指定されたzipファイル以外は無視
					if(!line[1].equals(fileName.replace(".zip", ""))) {
						// Reached for rows whose column 1 differs from fileName with every ".zip"
						// removed; for example, "foo.zip" is compared with "foo".
						Log.d(context.getClass().getName(), "playJSAnimation用DL対象外zipファイル : " + line[1] + ".zip");
						continue;
					}
					
					Log.d(context.getClass().getName(), "playJSAnimation用DL対象zipファイル : "  + fileName);
					
					// Only one file is ever selected here, so each array holds exactly one entry.
					fileIds     = new String[] { line[0] };
					fileNames   = new String[] { line[1] };
					fileTypes   = new String[] { line[2] };

					// 容量チェックは最後に行う
					getSize   = Long.parseLong(line[3]);
					// Column 3 becomes totalBytes, while column 4 (memSize) is what is compared
					// with free space.
					totalBytes = getSize;
					memSize  = Long.parseLong(line[4]);
					
					// Stops at the first match; any later duplicate rows are ignored.
					break;
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(context.getClass().getName(), "FileNotFoundException : " + e.getMessage());
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(context.getClass().getName(), "IOException_4 : " + e.getMessage());
				return -2;
			}
			
			// The master CSV is removed whether or not a row matched.
			masterFile.delete();
			//容量チェック
			StatFs stat;
			try {
				stat = new StatFs(storageDir);
				// Both factors are cast to long before multiplying; for example, 1,000,000 blocks
				// × 4096 bytes is about 4.1e9, which would overflow an int.
				if( (long)stat.getAvailableBlocks()*(long)stat.getBlockSize() < memSize) {
					// 空き容量が足りない
					result = 2;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.e(context.getClass().getName(), "IllegalArgumentException : " + e.getMessage());
				return -4;
			}
		}
		
		
		return result;
	}
	
	
	
	
	/**
	 * Streams the named file from the server into the card_flash/xs directory in 5120-byte chunks.
	 * It returns 0 on success and -1 when the name would escape that directory or any I/O fails.
	 * An existing file with the same name is overwritten.
	 */
	public static int xsImageFile(String fileName) {
		
		int result = -1;
		URL url;
		BufferedInputStream bis;
		FileOutputStream fos;
		byte[] bytes;
		File file;
		URLConnection con;
		
		try {
			int count = 0;
			int _currentByte = 0;
			String urlString = getRootUrl() + "/android_api/dl_xs_image?file_name=" + fileName;
			Log.d("Util2", "xsImageFile() start : " + fileName);
			File xsDir = new File(storageDir + "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/card_flash/xs/");
			file = new File(storageDir + "/jp.co.pelberix.monsterfrontierProduct2/" + "assets/card_flash/xs/" + fileName);
			// Rejects names such as "../x.png" that resolve outside xsDir; an IOException from
			// canonicalisation is also caught below and gives -1.
			if(!isInsideDir(xsDir, file)) {
				Log.e("Util2", "xsImageFile() invalid file name : " + fileName);
				return result;
			}
			url = new URL(urlString);
			
			con = url.openConnection();
			bis = new BufferedInputStream(con.getInputStream(), 5120);
			fos = new FileOutputStream(file);
			bytes = new byte[5120];
			
			while((count = bis.read(bytes)) != -1) {
				fos.write(bytes, 0, count);
				_currentByte += count;
				Log.d("Util2", "xsImageFile() _currentByte : " + Integer.toString(_currentByte));
			}
			
			fos.flush();
			fos.close();
			bis.close();
			Log.d("Util2", "xsImageFile() end");
			// Set only after the whole stream has been written and both streams closed.
			result = 0;

		} catch (IOException e) {
			Log.e("Util2", "xsImageFile() : " + e.getMessage());
		}
		
		return result;
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved before the prefix
	 * test.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = file.getCanonicalPath();
		// Adding the separator means a sibling such as ".../xs2/a" does not match base ".../xs",
		// and the directory itself does not count as inside.
		return targetPath.startsWith(basePath + File.separator);
	}
	
    public static String getRootUrl() {
    	// Maps the environment code from DeviceUtil to a host: 0, 1 and 2 each select a host, and
    	// any other value falls back to the same host as 2.
    	int environment = DeviceUtil.getEnvironment();
    	String url = "";
    	String url2 = "http://";
    	if(environment == 0) {
    		url += url2 + "dev.game.example/app_google";
    	} else if(1 == environment) {
    		url += url2 + "stg.game.example";
    	} else if(2 == environment) {
    		url += url2 + "game.example";
    	} else {
    		url += url2 + "game.example";
    	}
    	Log.d("getRootURL", url);
    	return url;
    }
    
    /**
     * error画面ロード（ロード後のhtml内のHOSTをrootURLに置換）
     * 
     * @param	context
     * @param	view
     */
    public static void loadErrorPage(Context context, WebView view) {
    	// Reads the bundled error_page.html line by line, adding "\n" after each line, then
    	// replaces every {#HOST#} with getRootUrl(). If the read fails, whatever was read so far,
    	// possibly nothing, is still loaded into the view.
    	InputStream inputStream;
    	BufferedReader reader = null;
    	StringBuilder builder = new StringBuilder();
    	
    	try {
    		inputStream = context.getResources().getAssets().open("error_page.html");
		    reader = new BufferedReader(new InputStreamReader(inputStream));
		    String contents = "";
		    while((contents = reader.readLine()) != null) {
		        builder.append(contents + "\n");
		    }
    	} catch (IOException e) {
          
      } finally {
          try {
              if(reader != null) {
                  reader.close();
              }
          } catch (IOException e2) {
              
          }
      }
    	
    	// HOSTをルートURLに置換
    	view.loadDataWithBaseURL("file:///android_asset/error_page.html", builder.toString().replace("{#HOST#}", AssetDownloader.getRootUrl()), "text/html", "UTF-8", "file:///android_asset/error_page.html"); 
    }
    
    /**
     * Compares the last id in the master CSV with the local master.info version and collects every
     * row with an id in between. It returns 4 when already up to date, 2 when space is short, 0
     * when the download can proceed, and the same negative and fetch codes as prepareZipDownload,
     * plus -3 for a master.info read error.
     */
    public static int downloadMasterFile(Context context) {
		int result = 0;
		long getSize = 0l;
		long memSize = 0l;
		int newVersion = 0;
		
		Log.d(context.getClass().getName(), "masterファイルダウンロード開始");
		
		result = fetchMasterFile(context);
		if(result == 0) {	
			CSVReader reader = null;
			try {
				reader = new CSVReader(new FileReader(masterFile));
				String[] line = null;
				// Keeps the id of the last data row, not the largest, so the CSV must list ids in
				// ascending order.
				while((line = reader.readNext()) != null) {
					if(line[0].equals("id") || line[0].equals("#")) {
						continue;
					}
					
					//一番最後の行にバージョンが記載されているので、最新バージョンを記憶
					newVersion = Integer.parseInt(line[0]);
				}
				reader.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.e(context.getClass().getName(), "downloadMasterFile() FileNotFoundException : " + e.getMessage());
				return -1;
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(context.getClass().getName(), "downloadMasterFile() IOException : " + e.getMessage());
				return -2;
			}
	        
			// 現在のマスタデータバージョンを取得
	        String masterFilePath = storageDir + "/jp.co.pelberix.monsterfrontierProduct2/" + "master.info";
	        File masterInfoFile = new File(masterFilePath);
	        // Reset on every call, so a missing master.info means all rows count as new.
	        masterVersion = 0;
	        if(masterInfoFile.exists()) {
	        	String masterVersionStr = null;
				try {
					FileInputStream fis = new FileInputStream(masterInfoFile);
					InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
					BufferedReader br = new BufferedReader(isr);
					masterVersionStr = br.readLine();
					//変数開放
					br.close();
					isr.close();
					fis.close();
					if(masterVersionStr != null) {
						// Only the first line of master.info is read; text that is not a number
						// throws NumberFormatException, which is not caught here.
						masterVersion = Integer.parseInt(masterVersionStr);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(context.getClass().getName(), "downloadMasterFile() IOException : " + e.getMessage());
					return -3;
				}
	        }
	        
	        // Nothing newer is available, so the CSV is discarded and the arrays from any earlier
	        // call are left as they were.
	        if(newVersion <= masterVersion) {
	        	result = 4;
	        	masterFile.delete();
	        	return result;
	        }
	        

	        masterInfoFile.exists();
	        
	        // Sized by the id range, so there must be exactly one row for each id; for example,
	        // local version 5 and last id 8 give length 3, filled by ids 6, 7 and 8.
	        fileIds     = new String[newVersion - masterVersion];
	        fileNames   = new String[newVersion - masterVersion];
	        fileTypes   = new String[newVersion - masterVersion];
	        long[] fileSizes = new long[newVersion - masterVersion];
	
	        try {
	        	int cnt = 0;
	        	reader = new CSVReader(new FileReader(masterFile));
	        	String[] line = null;
	        	
	        	totalBytes = 0l;

	        	while((line = reader.readNext()) != null) {

	        		if(line[0].equals("id") || line[0].equals("#")) {
	        			continue;
	        		}
	
	        		// Keeps only ids in the range (masterVersion, newVersion].
	        		if(Integer.parseInt(line[0]) <= masterVersion) {
	        			continue;
	        		} else if(Integer.parseInt(line[0]) > newVersion) {
	        			continue;
	        		}
	        		
	        		fileIds[cnt]     = line[0];
	        		fileNames[cnt]   = line[1];
	        		fileTypes[cnt]   = line[2];
	
	        		// 容量チェックは最後に行う
	        		getSize   = Long.parseLong(line[3]);
	        		totalBytes += getSize;
	        		// memSize sums column 4 over all selected rows so the space check covers the
	        		// whole batch.
	        		fileSizes[cnt] = Long.parseLong(line[4]);
	        		memSize += fileSizes[cnt];
	
	        		cnt++;
	        	}
	        	reader.close();
	            //マスターファイル削除
	            masterFile.delete();
	        } catch (FileNotFoundException e) {
	        	e.printStackTrace();
	        	Log.e(context.getClass().getName(), "downloadMasterFile() FileNotFoundException : " + e.getMessage());
	        	return -1;
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	Log.e(context.getClass().getName(), "downloadMasterFile() IOException : " + e.getMessage());
	        	return -2;
	        }
	
	        StatFs stat;
	        try {
	        	stat = new StatFs(storageDir);
	        	// Uses the same long-widened free-byte product as prepareZipDownload.
	        	if( (long)stat.getAvailableBlocks()*(long)stat.getBlockSize() >= memSize) {
	        		result = 0;
	        	} else {
	        		// 空き容量が足りない
	        		result = 2;
	        	}
	        } catch (IllegalArgumentException e) {
	        	e.printStackTrace();
	        	Log.e(context.getClass().getName(), "downloadMasterFile() IllegalArgumentException : " + e.getMessage());
	        	return -4;
	        }
		}
		return result;
	}
    
    /**
     * 拡張子をプレフィックスに置き換える
     * （.png→et1, .jpg→et2, .mp3→et3, .ogg→et4）
     * 
     * @param oldFilename	ファイル名
     * @return	置き換え後のファイル名
     */
	public static String addExtensionPrefix(String oldFilename) {
		// Only the first match in the order png, jpg, mp3, ogg applies; that extension is removed
		// everywhere in the name and the prefix is added at the front. For example, "icon.png"
		// becomes "et1icon" and "a.txt" is unchanged.
		String fileName = oldFilename;
		
		if (fileName.indexOf(".png") != -1) {
			fileName = "et1" + fileName.replace(".png", "");
		} else if (fileName.indexOf(".jpg") != -1) {
			fileName = "et2" + fileName.replace(".jpg", "");
		} else if (fileName.indexOf(".mp3") != -1) {
			fileName = "et3" + fileName.replace(".mp3", "");
		} else if (fileName.indexOf(".ogg") != -1) {
			fileName = "et4" + fileName.replace(".ogg", "");
		}
		
		return fileName;
	}
	
	// masterファイルをダウンロードしてmaster.csvに保存（0:成功, 1:SDカード未マウント, 3:失敗）
	private static int fetchMasterFile(Context context) {
		// Starts at 1 so an unmounted card returns 1 without any network use.
		int result = 1;
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String csvText;
			try {
				URL url = new URL(getRootUrl() + "/android_api/dl_master");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				PrintStream ps = new PrintStream(con.getOutputStream());
				// The form body is written before the response is read; HttpURLConnection sends it
				// when getInputStream is called.
				ps.print("postKey=YOUR_POST_KEY&postFrom=android");
				ps.close();
				
				InputStream inputStream = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer buffer = new StringBuffer();
				String line;
				while((line = reader.readLine()) != null) {
					// Line endings are normalised to "\n", and a final newline is always added.
					buffer.append(line + "\n");
				}
				reader.close();
				con.disconnect();
				csvText = buffer.toString();
			} catch (IOException e) {
				Log.e(context.getClass().getName(), "IOException_1 : " + e.getMessage());
				return 3;
			}
			
			File dir = new File(storageDir, "/jp.co.pelberix.monsterfrontierProduct2/");
			if(!dir.exists()) {
				dir.mkdir();
				Log.d(context.getClass().getName(), "ディレクトリ作成 : " + dir.getPath());
			} else {
				Log.d(context.getClass().getName(), "ディレクトリ作成済み : " + dir.getPath());
			}
			
			masterFile = new File(dir, "master.csv");
			if(!masterFile.exists()) {
				try {
					masterFile.createNewFile();
				} catch (IOException e) {
					if(masterFile.exists()) {
						masterFile.delete();
					}
					e.printStackTrace();
					Log.e(context.getClass().getName(), "IOException_2 : " + e.getMessage());
					return 3;
				}
			} else {
				// An old copy is deleted so the append-mode FileWriter below starts a new file
				// instead of adding to old content.
				masterFile.delete();
			}
			
			try {
				// Any write failure deletes the partial file and returns 3.
				FileWriter writer = new FileWriter(masterFile, true);
				writer.write(csvText);
				writer.close();
				result = 0;
			} catch (IOException e) {
				if(masterFile.exists()) {
					masterFile.delete();
				}
				e.printStackTrace();
				Log.e(context.getClass().getName(), "IOException_3 : " + e.getMessage());
				result = 3;
			}
		}
		
		return result;
	}
	
	/**
	 * ディレクトリ以下の画像・音声ファイルの拡張子をプレフィックスに置き換える（サブディレクトリも対象）
	 * 
	 * @param dirPath		対象のディレクトリ
	 */
	public static void addPrefixToFiles(final String dirPath) {
		// Walks dirPath recursively and renames every file whose name contains .png, .jpg, .mp3 or
		// .ogg using addExtensionPrefix. An empty, missing or unreadable directory returns at
		// once, and any exception stops the walk and is only logged.
		File dir = null;
		File file = null;
		
		try {
			dir = new File(dirPath);
			File[] files = dir.listFiles();
			
			if(null == files || 0 == files.length) {
				return;
			}
			
			for (File f : files) {
				if (f.isDirectory()) {
					addPrefixToFiles(f.getPath());
				} else if(f.isFile()) {
					// ファイル名を取得
					String name = f.getName();
					
					if (name.indexOf(".png") != -1
							|| name.indexOf(".jpg") != -1
							|| name.indexOf(".mp3") != -1
							|| name.indexOf(".ogg") != -1) {
						name = addExtensionPrefix(name);
						
						// ファイル名を変更する
						file = new File(f.getParent() + File.separator + name);
						// A file already holding the target name is deleted first so the rename
						// can take its place.
						if(file.exists()) {
							file.delete();
						}
						f.renameTo(file);
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("Util2#renameNoExtention()", "" + e.getMessage());
		}
	}
	
	/**
	 * ファイルの拡張子をプレフィックスに置き換える
	 * 
	 * @param oldFileName	旧フルパスファイル名
	 * @return	新フルパスファイル名（ディレクトリの場合は空文字）
	 */
	public static String addPrefixToFile(final String oldFileName) {
		// Renames one file to its prefixed form and returns the new full path. A directory returns
		// "", and a file with no matching extension returns its own path unchanged.
		File file = null;
		File oldFile = new File(oldFileName);
		
		if(oldFile.isDirectory()) {
			return "";
		} else {
			// ファイル名を取得
			String name = oldFile.getName();
			
			if (name.indexOf(".png") != -1
					|| name.indexOf(".jpg") != -1
					|| name.indexOf(".mp3") != -1
					|| name.indexOf(".ogg") != -1) {
				name = addExtensionPrefix(name);
				
				// ファイル名を変更する
				file = new File(oldFile.getParent() + File.separator + name);
				if(file.exists()) {
					file.delete();
				}
				oldFile.renameTo(file);
			} else {
				file = oldFile;
			}
			// Rebuilt from the parent and name, so callers get a full path, unlike
			// removePrefixFromFile, which returns only the name.
			return file.getParent() + File.separator + file.getName();
		}
	}
	
	
	/**
	 * プレフィックスをつけたファイルからプレフィックスを外す（サブディレクトリも対象）
	 * 
	 * @param dirPath		対象のディレクトリ
	 */
	public static void removePrefixFromFiles(final String dirPath) 
	{
		// Reverses addPrefixToFiles recursively for names starting "et1" to "et4"; exceptions are
		// logged without a stack trace.
		File dir = null;
		File file = null;
		
		try {
			dir = new File(dirPath);
			File[] files = dir.listFiles();
			
			if(null == files || 0 == files.length) {
				return;
			}
			
			for(File f : files) {
				if (f.isDirectory()) {
					removePrefixFromFiles(f.getPath());
				} else if(f.isFile()) {
					// ファイル名を取得
					String name = f.getName();

					if (name.startsWith("et1")
							|| name.startsWith("et2")
							|| name.startsWith("et3")
							|| name.startsWith("et4")) {
						name = removeExtensionPrefix(name);
						
						// ファイル名を変更する
						file = new File(f.getParent() + File.separator + name);
						if(file.exists()) {
							file.delete();
						}
						f.renameTo(file);
					}
				}
			}
		} catch(Exception e) {
			Log.e("Util2#renameExtention()", "" + e.getMessage());
		}
	}
	/**
	 * プレフィックスをつけたファイルからプレフィックスを外す
	 * 
	 * @param oldFileName	旧フルパスファイル名
	 * @return	新ファイル名（ディレクトリの場合は空文字、存在しない場合は"noExist"）
	 */
	public static String removePrefixFromFile(final String oldFileName) {
		// Returns "" for a directory, "noExist" for a missing path, and otherwise the bare file
		// name after any rename.
		File file = null;
		File oldFile = new File(oldFileName);
		
		if(oldFile.isDirectory()) {
			return "";
		} else if(!oldFile.exists()) {
			return "noExist";
		} else {
			// ファイル名を取得
			String name = oldFile.getName();

			if (name.startsWith("et1")
					|| name.startsWith("et2")
					|| name.startsWith("et3")
					|| name.startsWith("et4")) {
				name = removeExtensionPrefix(name);

				// ファイル名を変更する
				file = new File(oldFile.getParent() + File.separator + name);
				if(file.exists()) {
					file.delete();
				}
				oldFile.renameTo(file);
			} else {
				file = oldFile;
			}
		
			// Only the name is returned, without its parent directory.
			return file.getName();        
		}
	}
    /**
     * プレフィックスを拡張子に戻す
     * （et1→.png, et2→.jpg, et3→.mp3, et4→.ogg）
     *  
     * @param oldFilename	ファイル名
     * @return	戻した後のファイル名
     */
    public static String removeExtensionPrefix(String oldFilename) {
		// Only the first three characters are checked, so "et1icon" becomes "icon.png"; a name
		// shorter than three characters makes substring throw, which is why callers first check
		// startsWith.
		String fileName = oldFilename;

		if ("et1".equals(fileName.substring(0, 3))) {
			fileName = fileName.substring(3) + ".png";
		} else if ("et2".equals(fileName.substring(0, 3))) {
			fileName = fileName.substring(3) + ".jpg";
		} else if ("et3".equals(fileName.substring(0, 3))) {
			fileName = fileName.substring(3) + ".mp3";
		} else if ("et4".equals(fileName.substring(0, 3))) {
			fileName = fileName.substring(3) + ".ogg";
		}
		return fileName;
	}
    
    /**
     * Deletes everything under dirPath, depth first; dirPath itself is left in place, empty.
     */
    public static void deleteDir(String dirPath) {
    	
    	Log.d("Util2", "deleteDir() start");
    	
    	try {
	    	File dir = new File(dirPath);
	    	File[] files = dir.listFiles();
	    	
	    	if(null == files || 0 == files.length) {
	    		return;
	    	}
	    	
	    	for(File f : files) {
	    		if(f.isDirectory()) {
	    			deleteDir(f.getPath());
	    		}
	    		// Runs after the recursive call, so each subdirectory is already empty when it is
	    		// deleted.
	    		f.delete();
	    	}
    	} catch(Exception e) {
    		Log.e("Util2", "deleteDir() : " + e.getMessage());
    	}
    	
    	Log.d("Util2", "deleteDir() end");
    }
}
