/*
 * Collects static helpers that an Android app shares: URL and query building against a
 * configurable server, placeholder filling for SQL and URLs, file and storage helpers, package
 * install checks and launches, and dispatch to the UI thread. Much of it depends on process-wide
 * static state. setApplication stores the application Context that the package, network, intent,
 * toast and density helpers read. setDb must run before getDB. SERVER and ADMIN_API_URL, changed
 * by setServer, feed normalizeUrl and apiUrl, and work from other threads reaches the main thread
 * through UI_HANDLER.
 */
package org.zaltarix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class Util {
	public static final boolean DEBUG = false;
	/**
	 * Results of checkInstall: package absent, or the installed version is equal to, older than or
	 * newer than the requested one.
	 */
	public static final int INSTALL_NONE = 0;
	public static final int INSTALL_EQ = 1;
	public static final int INSTALL_LT = 2;
	public static final int INSTALL_GT = 3;
	private static String TAG = "Util";

	/**
	 * Bound to the main looper, so messages sent here from any thread run on the UI thread;
	 * runInUIThread posts through it.
	 */
	public static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
	public static final SimpleDateFormat DATE_DB_YMDHMS = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat DATE_LOG_YMD = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final String CHARSET = "UTF-8";
	public static String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
	public static String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
	/**
	 * Path that apiUrl puts before every API call; setServer replaces it only when given a
	 * non-null value.
	 */
	public static String ADMIN_API_URL = "/admin/api.html";
	/**
	 * Base that normalizeUrl puts before URLs that have no scheme.
	 */
	public static String SERVER = "http://server.example";

	/**
	 * Formats the current time as year-month-day in the default time zone and locale.
	 */
	public static String currentDateLogString() {
		return DATE_LOG_YMD.format(new Date());
	}

	/**
	 * A null adminApiUri keeps the current API path, while server is always replaced, even by
	 * null.
	 */
	public static void setServer(String server, String adminApiUri) {
		Util.SERVER = server;
		if (adminApiUri != null) {
			Util.ADMIN_API_URL = adminApiUri;
		}
	}

	/**
	 * Builds k1=v1&k2=v2 in the map's iteration order. Only values are URL-encoded as UTF-8, so a
	 * space becomes '+'; keys are appended as their toString.
	 */
	public static String toQueryString(Map<?, ?> params) {
		StringBuilder sb = new StringBuilder();
		Set<?> keys = params.keySet();
		int i = 0;
		for (Object k : keys) {
			Object value = params.get(k);
			if (value == null) {
				value = ""; //确保查询参数为空字符串时也会输出K=
			}
			try {
				// The separator depends on how many pairs were written, not on the loop position,
				// so a pair skipped by the catch below leaves no stray '&'.
				if (i == 0) {
					sb.append(k + "=" + URLEncoder.encode(value.toString(), CHARSET));
				} else {
					sb.append("&" + k + "=" + URLEncoder.encode(value.toString(), CHARSET));
				}
				i++;
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e.getMessage());
			}

		}

		return sb.toString();
	}

	/**
	 * Puts the separator only between elements, so [1, 2, 3] with "," gives "1,2,3"; null elements
	 * print as "null" and a null array gives "".
	 */
	public static String arrayJoin(Object[] arr, String spliter) {
		if (arr != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < arr.length; i++) {
				sb.append(arr[i]);
				if (i != arr.length - 1) {
					sb.append(spliter);
				}
			}
			return sb.toString();
		}
		return "";
	}

	public static String appendQueryParams(String url, Map<String, Object> params) {
		String s = toQueryString(params);
		return appendQueryParams(url, s);
	}

	/**
	 * Only null or the exact String "" count as empty; " " or an empty StringBuilder do not.
	 */
	public static boolean isEmpty(Object v) {
		return v == null ? true : "".equals(v);
	}

	/**
	 * Picks '?' or '&' by whether the URL already has a query: "/a" with "x=1" gives "/a?x=1", and
	 * "/a?y=2" gives "/a?y=2&x=1"; empty or null params return the URL untouched.
	 */
	public static String appendQueryParams(String url, String params) {
		if (!isEmpty(params)) {
			if (url.indexOf('?') >= 0) {
				url += "&" + params;
			} else {
				url += "?" + params;
			}
		}
		return url;
	}

	/**
	 * Replaces each '?' in turn with the next value, doubling its single quotes but adding no
	 * quotes of its own, so the SQL must quote the slot: "n='?'" with O'Neil becomes
	 * "n='O''Neil'". A null value becomes an empty string, and there must be at least as many
	 * values as placeholders.
	 */
	public static String fillSqlParams(String sql, Object[] arr) {
		if (arr == null || arr.length == 0) {
			return sql;
		}
		int argIndex = 0;
		StringBuilder sb = new StringBuilder();
		int pre = 0;
		int idx;
		while (true) {
			idx = sql.indexOf('?', pre);
			// A '?' at the very start is copied literally and not counted as a placeholder; pre
			// then moves past it, so indexOf can no longer return 0.
			if (idx == 0) {
				sb.append('?');
				pre++;
				continue;
			}
			if (idx == -1) {
				sb.append(sql.substring(pre));
				break;
			}
			sb.append(sql.substring(pre, idx));
			Object value = arr[argIndex++];
			if (value == null) {
				value = "";
			}
			sb.append(toSql(value.toString()));
			pre = idx + 1;
		}
		return sb.toString();
	}

	/**
	 * Escapes text for a single-quoted SQL literal by doubling each quote; null passes through as
	 * null.
	 */
	public static String toSql(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("'", "''");
	}

	public static String convertFilePathFromUrl(String wellformUrl) {

		if (TextUtils.isEmpty(wellformUrl)) {
			return "";
		}

		String query = "";
		int idx = wellformUrl.lastIndexOf('?');
		if (idx >= 0) {
			// Characters not allowed in file names, including the '?' itself, become '_', and a
			// trailing '_' separates the query from the file name.
			query = wellformUrl.substring(idx).replaceAll("[\\\\/:*?\"<>|=&]", "_") + "_";
			wellformUrl = wellformUrl.substring(0, idx);
		}

		// Without a scheme indexOf returns -1, which gives 1 here, so the host is taken from the
		// start of the string.
		int domainStartIdx = wellformUrl.indexOf("//") + 2;
		if (domainStartIdx < 2) {
			domainStartIdx = 0;
		}

		int rootDirIdx = wellformUrl.indexOf('/', domainStartIdx);

		// A URL with no path returns just the host, and any query is dropped.
		if (rootDirIdx < 0) {
			return wellformUrl.substring(domainStartIdx);
		}

		int lastSlash = wellformUrl.lastIndexOf('/');
		int lastDot = wellformUrl.lastIndexOf('.');
		// If the last segment has a dot, it is kept as a file name and dots in the directories
		// become '/', so "/v1.2/x.js" keeps x.js under v1/2/. Otherwise every dot in the path
		// becomes '/' and ':' becomes '_', with the query appended at the end.
		if (lastDot > lastSlash) {
			return wellformUrl.substring(domainStartIdx, rootDirIdx) + wellformUrl.substring(rootDirIdx, lastSlash + 1)
					.replace('.', '/') + query + wellformUrl.substring(lastSlash+1);
		} else {
			return wellformUrl.substring(domainStartIdx, rootDirIdx) + wellformUrl.substring(rootDirIdx).replace('.', '/').replace(':', '_')
					+ query;
		}
	}

	/**
	 * With isFile true only the parent directory chain is created, so the file itself can be
	 * opened for writing afterwards.
	 */
	public static void createFileDir(File file, boolean isFile) {
		if (!isFile) {
			if (!file.exists()) {
				file.mkdirs();
			}
		} else {

			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * Deletes depth-first, removing children before their directory because a non-empty directory
	 * cannot be deleted. childOnly empties the given directory but keeps it, while nested
	 * directories are always removed. Results of File.delete are ignored.
	 */
	public static void delete(File file, boolean childOnly) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			// listFiles returns null on an I/O error, and that case is handled like an empty
			// directory.
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				if (!childOnly) {
					file.delete();
				}
				return;
			}
			for (int i = 0; i < childFiles.length; i++) {
				delete(childFiles[i], false);
			}
			if (!childOnly) {
				file.delete();
			}
		}
	}

	public static boolean isSDCardReady() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uses binary units and integer division below 1 MB: 500 gives "500B", 1536 gives "1KB", and
	 * 1572864 gives "1.5MB" with at most two decimals.
	 */
	public static String size(long size) {
		String text;
		if (size / 1024 / 1024 > 0) {
			float tmpSize = (float) size / (1024 * 1024);
			DecimalFormat df = new DecimalFormat("#.##");
			text = df.format(tmpSize) + "MB";
		} else if (size / 1024 > 0) {
			text = (size / 1024) + "KB";
		} else
			text = size + "B";
		return text;
	}

	/**
	 * Copies in 8196-byte chunks until read reports end of stream; neither stream is closed or
	 * flushed, which stays with the caller.
	 */
	public static void inputStreamToOutputStream(InputStream is, OutputStream os) throws IOException {
		byte[] cbuf = new byte[8196];
		int readBytes = is.read(cbuf, 0, cbuf.length);
		while (readBytes > 0) {
			os.write(cbuf, 0, readBytes);
			readBytes = is.read(cbuf, 0, cbuf.length);

		}
	}

	public static String inputStreamToString(InputStream is, String charset) throws IOException {
		// The whole stream is decoded at once, so a multi-byte character is never split.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		inputStreamToOutputStream(is, bos);
		return bos.toString(charset);
	}

	/**
	 * Free space on external storage as available blocks times block size; the cast comes before
	 * the multiply so the product is computed in long. Any RuntimeException from StatFs gives 0.
	 */
	@SuppressWarnings("deprecation")
	public static long getAvailableStorage() {
		String storageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		long available = 0;
		try {
			StatFs stat = new StatFs(storageDirectory);
			available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (RuntimeException ex) {
		}
		return available;
	}

	private static final Pattern sNumReg = Pattern.compile("^[0-9]+$");

	/**
	 * The anchors make find() test the whole string, so only ASCII digits match and "" or "12a"
	 * fail.
	 */
	public static boolean isNumberic(String s) {
		return sNumReg.matcher(s).find();
	}

	private static ThreadPoolExecutor THREAD_POOL;

	/**
	 * Built once, on first use, under the class lock. Two core threads run first, further tasks
	 * wait in a 100-slot queue, and only when that queue is full can up to five threads run. With
	 * five busy threads and a full queue, the oldest queued task is dropped silently to admit the
	 * new one. Threads beyond the core two stop after 60 idle seconds.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static synchronized ThreadPoolExecutor getThreadPool() {
		if (THREAD_POOL == null) {
			THREAD_POOL = new ThreadPoolExecutor(2, 5, 60, TimeUnit.SECONDS, new ArrayBlockingQueue(100),
					new ThreadPoolExecutor.DiscardOldestPolicy());
		}
		return THREAD_POOL;
	}

	/**
	 * Puts SERVER before anything without a scheme and adds a slash if missing, so "img/a.png" and
	 * "/img/a.png" both become SERVER + "/img/a.png"; null or "" gives "".
	 */
	public static String normalizeUrl(String url) {
		if (isEmpty(url)) {
			url = "";
		} else if (url.indexOf("://") == -1) {
			// charAt(0) cannot throw StringIndexOutOfBoundsException here, because isEmpty
			// already excluded "".
			if (url.charAt(0) != '/') {
				url = SERVER + "/" + url;
			} else {
				url = SERVER + url;
			}
		}
		return url;
	}

	/**
	 * arr[0] is a template whose '?' slots are filled in order with the remaining elements,
	 * URL-encoded: ["q=?&p=?", "a b", "c"] gives "q=a+b&p=c". A single element is returned
	 * unchanged, and a leading '?' stays literal, so ["?id=?", 5] gives "?id=5".
	 */
	public static String fillUrlParams(Object[] arr) throws UnsupportedEncodingException {
		String s;
		if (arr == null || arr.length == 0) {
			s = "";
		} else if (arr.length == 1) {
			s = arr[0].toString();
		} else {
			int argIdx = 1;
			String q = arr[0].toString();
			StringBuilder sb = new StringBuilder();
			int pre = 0;
			int idx;
			while (true) {
				idx = q.indexOf('?', pre);
				if (idx == 0) {
					sb.append('?');
					pre++;
					continue;
				}
				if (idx == -1) {
					sb.append(q.substring(pre));
					break;
				}
				sb.append(q.substring(pre, idx));
				sb.append(URLEncoder.encode(arr[argIdx++].toString(), CHARSET));
				pre = idx + 1;
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Module and method go in unencoded; q, if given, must already be an encoded query string and
	 * is joined with '&'.
	 */
	public static String apiUrl(String module, String method, String q) {
		return isEmpty(q) ? (ADMIN_API_URL + "?act=" + module + "&api=" + method) : (ADMIN_API_URL + "?act=" + module + "&api=" + method + "&" + q);
	}

	public static String apiUrl(String module, String method) {
		return ADMIN_API_URL + "?act=" + module + "&api=" + method;
	}

	/**
	 * A thread without a looper gets null from myLooper and so counts as not the UI thread.
	 */
	public static boolean isUIThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * On the UI thread the task runs before this returns; from other threads it is queued to
	 * UI_HANDLER and runs later, so callers cannot assume it has finished.
	 */
	public static void runInUIThread(Runnable task) {

		if (isUIThread()) {
			task.run();
		} else {
			Message msg = Message.obtain(UI_HANDLER, task);
			msg.sendToTarget();
		}
	}

	/**
	 * Compares dot-separated numeric segments left to right: "1.2.10" against "1.2.9" gives 1. If
	 * the shared segments are equal, the longer string wins, so "1.2" against "1.2.0" gives -1. A
	 * non-numeric segment throws NumberFormatException.
	 */
	public static int compareVersion(String src, String target) {
		String[] olds = src.split("\\.");
		String[] neweds = target.split("\\.");
	int index = 0;
	int len = Math.min(olds.length, neweds.length);
	while (index < len) {
		int oldPart = Integer.parseInt(olds[index]);
		int newPart = Integer.parseInt(neweds[index]);
		if (oldPart == newPart) {
			index++;
			continue;
		}
		return oldPart > newPart ? 1 : -1;
	}
	if (olds.length == neweds.length) {
		return 0; //两者版本号相同
	}
	return olds.length > neweds.length ? 1 : -1;
	}

	/**
	 * Set by setApplication and read directly by the package, network, intent and density helpers
	 * below, so setApplication must run first; quickTip instead does nothing while it is null.
	 */
	private static Context sAppContext;

	public static void setApplication(Context appCtx) {
		sAppContext = appCtx;

		disableConnectionReuseIfNecessary();
	}

	public static Context getApplicationContext() {
		return sAppContext;
	}

	/**
	 * Falls back to 1 if the app's own package info cannot be found.
	 */
	public static int getVersionCode() {
		int versionCode = 1;
		try {
			PackageInfo inf = sAppContext.getPackageManager().getPackageInfo(sAppContext.getPackageName(), 0);
			versionCode = inf.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return versionCode;
	}

	private static String APP_ROOT = null;
	/**
	 * Resolved once and cached: "binco/" under mounted external storage, created if missing,
	 * otherwise the device data directory. The cached value stays even if storage is mounted
	 * later.
	 */
	public static String getAppRoot() {
		if (APP_ROOT == null) {

			if (isSDCardReady()) {
				File externalDir = Environment.getExternalStorageDirectory();
				if (externalDir != null) {
					APP_ROOT = externalDir.getAbsolutePath() + "/binco/";
					File appDir = new File(APP_ROOT);
					if (!appDir.exists()) {
						appDir.mkdirs();
					}
					Log.d(TAG, "app root:" + APP_ROOT);
					return APP_ROOT;
				}
			}

			APP_ROOT = Environment.getDataDirectory().getAbsolutePath() + "/";
			Log.d(TAG, "app root:" + APP_ROOT);
		}

		return APP_ROOT;
	}

	/**
	 * A network that is still connecting also counts, so true does not mean the connection can be
	 * used yet.
	 */
	public static boolean isNetworkAvaliable() {
		ConnectivityManager connectivity = (ConnectivityManager) sAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * Matches on the type name "WIFI" and requires a fully connected state.
	 */
	public static boolean isWiFiAvaliable() {
		ConnectivityManager connMgr = (ConnectivityManager) sAppContext.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo[] info = connMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static int sUniqueId = 1;

	private static DB sDB;

	/**
	 * Each call replaces the previous DB held here; getDB throws until this has run once.
	 */
	public static void setDb(SQLiteOpenHelper db) {
		sDB = new DB(db);
	}

	public static DB getDB() {
		if (sDB == null) {
			throw new IllegalStateException("Call setDb() first.");
		}
		return sDB;
	}

	/**
	 * Runs on the UI thread; NEW_TASK is needed because the activity is started from the
	 * application context rather than from an Activity.
	 */
	public static void installApk(final File file) {

		runInUIThread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");

				sAppContext.startActivity(intent);
			}
		});
	}
	/**
	 * @return
	 * 	 INSTALL_NONE = 0;
	 * 	 INSTALL_EQ = 1;
	 * 	 INSTALL_LT = 2;
	 * 	 INSTALL_GT = 3;
	 */
	public static int checkInstall(String packageName, int versionCode, String versionName) {
		// An empty name and a package that is not installed both give INSTALL_NONE.
		if (isEmpty(packageName)) {
			return INSTALL_NONE;
		} else {
			try {
				PackageInfo inf = sAppContext.getPackageManager().getPackageInfo(packageName, 0);
				// With no version to compare, being installed is enough to count as equal.
				if (versionCode == 0 && isEmpty(versionName)) {
					return INSTALL_EQ;
				} else {
					int compareResult = 0;
					// A non-zero versionCode decides alone and versionName is ignored; INSTALL_LT
					// means the installed build is older than versionCode.
					if (versionCode != 0) {
						if (inf.versionCode < versionCode) { //本地版本更旧
							return INSTALL_LT;
						} else if (inf.versionCode > versionCode) { //本地版本更新
							return INSTALL_GT;
						}
						return INSTALL_EQ;
					} else {
						// If compareVersion throws on a missing or non-numeric version name,
						// compareResult stays 0 and the result is INSTALL_EQ.
						try {
							compareResult = compareVersion(inf.versionName, versionName);
						} catch (Exception e) {}

						if (compareResult == 0) {
							return INSTALL_EQ;
						} else if (compareResult > 0) {
							return INSTALL_GT;
						}
						return INSTALL_LT;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				return INSTALL_NONE;
			}
		}
	}

	public static boolean isInstalled(String packageName) {
		// With versionCode 0, a null versionName makes any installed version count as INSTALL_EQ.
		return checkInstall(packageName, 0, null) != INSTALL_NONE;
	}

	/**
	 * reqCode tells apart PendingIntents whose intents are otherwise equal, since the system
	 * reuses a matching one; FLAG_IMMUTABLE stops the receiver from changing the intent.
	 */
	public static PendingIntent getInstallPendingIntent(int reqCode, File f) {
		Intent install = new Intent();
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction(Intent.ACTION_VIEW); //动作，查看
		install.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive"); //设置数据类型
		return PendingIntent.getActivity(sAppContext, reqCode, install, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Does nothing when the package has no launchable activity, and ignores any failure to start
	 * it.
	 */
	public static void launch(String packName) {
		Intent launchIntent = sAppContext.getPackageManager().getLaunchIntentForPackage(packName);
		if (launchIntent != null) {
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				sAppContext.startActivity(launchIntent);
			} catch (Exception e) {}
		}
	}

	/**
	 * Opens the system's uninstall confirmation for the package rather than removing it directly.
	 */
	public static void unistall(String packName) {
		Uri packageURI = Uri.parse("package:" + packName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sAppContext.startActivity(uninstallIntent);
	}

	/**
	 * Parses an APK file on disk without installing it, including its activities; the platform
	 * returns null when the file cannot be parsed.
	 */
	public static PackageInfo apkInfo(String path) {
		PackageManager pm = sAppContext.getPackageManager();
		return pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
	}

	/**
	 * 在应用的桌面产生一个快捷方式，注册安装广播以及签名 <uses-permission
	 * android:name="com.android.launcher.permission.INSTALL_SHORTCUT"/>
	 */
	public void createShortCut(String name, int resIcon, Class<Activity> cls) {
		// The icon, the target intent and the broadcast all use the stored application context, so
		// setApplication must have run.
		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 不允许重复创建
		shortcutintent.putExtra("duplicate", false);
		// 需要现实的名称
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 快捷图片
		Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), resIcon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 点击快捷图片，运行的程序主入口
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
				getApplicationContext(), cls));
		// 发送广播。OK
		getApplicationContext().sendBroadcast(shortcutintent);
	}

	/**
	 * synchronized so concurrent callers never get the same id; ids start at 1 and wrap to
	 * negative after Integer.MAX_VALUE.
	 */
	public static synchronized int uniqueId() {
		return sUniqueId++;
	}

	/**
	 * During an incoming IPC call this checks the caller's permission, otherwise this app's own.
	 */
	public static boolean hasPermission(String permission) {
		int res = sAppContext.checkCallingOrSelfPermission(permission);
		return res == PackageManager.PERMISSION_GRANTED;
	}


	/**
	 * 快速显示Toast消息, 该方法会自动检测线程.<br>
	 * 如果是子线程(非UI线程)则会调用{@link #runInUIThread(Runnable)},<br>
	 * 否则会同步显示消息.
	 * @param msg
	 *            消息内容
	 */
	public static void quickTip(final String msg) {
		// Without an application context the message is dropped silently.
		if(sAppContext!=null){
			if (isUIThread()) {
				Toast.makeText(sAppContext, msg, Toast.LENGTH_SHORT).show();
			} else {
				runInUIThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(sAppContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
		
	}


	/**
	 * Shows a dialog, so it must run on the UI thread. The negative button and cancelling both
	 * finish the activity, so any way out except the settings button closes the screen.
	 */
	public static void showNetworkUnavaliableDialog(final Activity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("服务器连接超时");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Above API 13 the general settings screen opens; older versions open the
					// wireless settings.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
						activity.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
					} else {
						activity.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}

				} else {
					activity.finish();
				}
			}
		};
		String message = "对不起，当前没有检测到可用网络，请重新连接或稍后再试！";
		builder.setMessage(message);
		builder.setPositiveButton("设置网络", clickListener);
		builder.setNegativeButton("取 消", clickListener);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}


	private static float sDensity = 0;

	/**
	 * Density is read once and cached, with 0 meaning not yet read. Adding 0.5 rounds positive
	 * results to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5 = 5px.
	 */
	public static int dip2px(float dipValue) {
		if (sDensity == 0) {
			sDensity = sAppContext.getResources().getDisplayMetrics().density;
		}
		return (int) (dipValue * sDensity + 0.5f);
	}

	/**
	 * Math.random() is in [0, 1), so for min 3 and max 5 the product lies in [0, 3), truncates to
	 * 0, 1 or 2, and then 3 is added.
	 */
	public static int random(int min, int max) {
		// Both bounds are inclusive, and every value from min to max is equally likely.
		return (int) (Math.random() * (max - min + 1)) + min;
	}

	/**
	 * Writes one key=value per line between braces, in the map's iteration order: {a=1, b=2} gives
	 * "{", "a=1", "b=2", "}" on separate lines, and an empty map gives an empty line between the
	 * braces.
	 */
	public static String mapTrace(Map map) {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		@SuppressWarnings("unchecked") Set<Map.Entry> s = map.entrySet();
		int i = 0;
		for (Map.Entry e : s) {
			if (i > 0) {
				sb.append("\n");
			}
			sb.append(e.getKey().toString() + "=");
			sb.append(e.getValue());
			i++;
		}
		sb.append("\n}");
		return sb.toString();
	}

	/**
	 * Returns, as text, the first non-loopback address in enumeration order, IPv4 or IPv6; gives
	 * "" if there is none or the interfaces cannot be listed.
	 */
	public static String getNetworkId() {
		try {
			for (Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces(); interfaces.hasMoreElements();) {
				NetworkInterface intf = interfaces.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return "";
	}

	private static void disableConnectionReuseIfNecessary() {
		// turn off HTTP keep-alive below API level 8
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Escapes each char above 128 as a backslash, 'u' and four lowercase hex digits, so 'é' (0xE9)
	 * ends in 00e9. Characters outside the BMP are escaped as their two surrogate halves.
	 */
	public static String toUnicode(String str) {
		StringBuilder sb = new StringBuilder();
		char[] charArr = str.toCharArray();
		for (char c : charArr) {
			if (c > 128) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
