/*
 * Checks Util's Android-facing helpers under Robolectric: threads and UI posting, version, density
 * and permission lookups, network state, package install, launch and uninstall intents, shortcuts,
 * toasts, the network dialog and the database holder. setUp gives Util the Robolectric application
 * before each test, so every Util call in a test works against that one instance. Work posted to
 * the main thread stays queued until the test idles the main looper, so several tests assert once
 * before and once after that idle to prove the posting happened. Some tests clear Util static
 * fields through reflection so the next call starts from the cleared value.
 */
package org.zaltarix;

import static android.net.NetworkInfo.State.CONNECTED;
import static android.net.NetworkInfo.State.DISCONNECTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Threads, the app's context, network state, packages, intents, toasts, dialogs and the DB. */
@RunWith(RobolectricTestRunner.class)
public class UtilAppTest {
	/**
	 * Package name of a second app that installedPackages installs and installLaunchAndUninstall
	 * launches and removes.
	 */
	private static final String OTHER = "com.example.other";
	private Application mApp;

	@Before
	public void setUp() {
		// A fresh application per test; handing it to Util before any assertion makes Util's
		// context-based calls act on this instance.
		mApp = RuntimeEnvironment.getApplication();
		Util.setApplication(mApp);
	}

	@Test
	public void threads() throws Exception {
		// Under Robolectric the test thread is the main looper thread, so isUIThread is true here,
		// while a pool thread must report false.
		assertTrue(Util.isUIThread());
		assertFalse(Util.getThreadPool().submit(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Util.isUIThread();
			}
		}).get());

		// runInUIThread called from a worker must not run the task inline: after the worker joins
		// the flag is still false, and only idling the main looper runs it, where isUIThread then
		// reads true.
		final AtomicBoolean ranOnUi = new AtomicBoolean();
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Util.runInUIThread(new Runnable() {
					@Override
					public void run() {
						ranOnUi.set(Util.isUIThread());
					}
				});
			}
		});
		worker.start();
		worker.join();
		assertFalse(ranOnUi.get());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ranOnUi.get());
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void appContext() throws Exception {
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		// The stored package info is edited in place, and the assertion shows getVersionCode reads
		// the package manager at call time rather than a fixed value.
		pm.getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 7;
		assertEquals(7, Util.getVersionCode());

		// Setting sDensity to 0 lets dip2px use the hdpi qualifier, density 1.5, so 10 dip gives
		// 15 px.
		ReflectionHelpers.setStaticField(Util.class, "sDensity", 0f);
		assertEquals(15, Util.dip2px(10));

		// Granting and then denying the same permission shows hasPermission follows the current
		// grant state, not an earlier answer.
		shadowOf(mApp).grantPermissions(Util.PERMISSION_READ_PHONE_STATE);
		assertTrue(Util.hasPermission(Util.PERMISSION_READ_PHONE_STATE));
		shadowOf(mApp).denyPermissions(Util.PERMISSION_READ_PHONE_STATE);
		assertFalse(Util.hasPermission(Util.PERMISSION_READ_PHONE_STATE));
	}

	@Test
	public void networkState() throws Exception {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Both networks start disconnected, so both checks fail; connecting mobile alone turns
		// isNetworkAvaliable on while isWiFiAvaliable stays false until the Wi-Fi entry connects.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", DISCONNECTED));
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", DISCONNECTED));
		assertFalse(Util.isNetworkAvaliable());
		assertFalse(Util.isWiFiAvaliable());

		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, "MOBILE", CONNECTED));
		assertTrue(Util.isNetworkAvaliable());
		assertFalse(Util.isWiFiAvaliable());

		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, "WIFI", CONNECTED));
		assertTrue(Util.isWiFiAvaliable());

		String id = Util.getNetworkId();
		// getNetworkId may be empty; when it is not, it must parse as an address that is not
		// loopback.
		assertTrue(id, id.isEmpty() || !InetAddress.getByName(id).isLoopbackAddress());
	}

	/**
	 * Builds a NetworkInfo with the given type and state; the type name is set through reflection
	 * because newInstance takes none, so getTypeName returns MOBILE or WIFI.
	 */
	private static NetworkInfo info(int type, String typeName, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		return info;
	}

	@Test
	public void installedPackages() {
		// The installed copy has version code 5 and version name 1.2, against which every
		// checkInstall case below is measured.
		PackageInfo info = new PackageInfo();
		info.packageName = OTHER;
		info.versionCode = 5;
		info.versionName = "1.2";
		shadowOf(mApp.getPackageManager()).installPackage(info);

		// An empty or unknown package gives INSTALL_NONE. A matching code gives INSTALL_EQ even
		// when the name differs (5 with "9"), and 6 or 4 give INSTALL_LT or INSTALL_GT, so LT
		// means the asked version is newer than the installed one; a null name with code 6 is
		// still decided by the code. With code 0 the names decide: "1.2" is equal, "1.10" ranks
		// above "1.2" and gives LT, and "1.1" gives GT.
		assertEquals(Util.INSTALL_NONE, Util.checkInstall("", 5, "1.2"));
		assertEquals(Util.INSTALL_NONE, Util.checkInstall("com.example.missing", 5, "1.2"));
		assertEquals(Util.INSTALL_EQ, Util.checkInstall(OTHER, 5, "9"));
		assertEquals(Util.INSTALL_LT, Util.checkInstall(OTHER, 6, "1.2"));
		assertEquals(Util.INSTALL_GT, Util.checkInstall(OTHER, 4, "1.2"));
		assertEquals(Util.INSTALL_LT, Util.checkInstall(OTHER, 6, null));
		assertEquals(Util.INSTALL_EQ, Util.checkInstall(OTHER, 0, "1.2"));
		assertEquals(Util.INSTALL_LT, Util.checkInstall(OTHER, 0, "1.10"));
		assertEquals(Util.INSTALL_GT, Util.checkInstall(OTHER, 0, "1.1"));
		assertTrue(Util.isInstalled(OTHER));
		assertFalse(Util.isInstalled("com.example.missing"));
		// apkInfo on a path with no file returns null rather than throwing.
		assertNull(Util.apkInfo(new File(mApp.getCacheDir(), "missing.apk").getPath()));
	}

	@Test
	public void installLaunchAndUninstall() {
		// The apk is never written; installApk still starts a view intent carrying the file Uri
		// and the package-archive MIME type.
		File apk = new File(mApp.getCacheDir(), "a.apk");
		Util.installApk(apk);
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());

		// The pending intent wraps an intent for the same file Uri; the first argument, 3, is
		// passed through and not checked here.
		intent = shadowOf(Util.getInstallPendingIntent(3, apk)).getSavedIntent();
		assertEquals(Uri.fromFile(apk), intent.getData());

		// A launcher activity is registered for OTHER so launch can resolve the package's main
		// entry and start exactly that component.
		ComponentName main = new ComponentName(OTHER, OTHER + ".Main");
		ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		Util.launch(OTHER);
		assertEquals(main, shadowOf(mApp).getNextStartedActivity().getComponent());

		// Uninstall is requested through an ACTION_DELETE intent whose data is a package: Uri for
		// the target.
		Util.unistall(OTHER);
		intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:" + OTHER, intent.getDataString());
	}

	@Test
	public void createShortCut() {
		// createShortCut is an instance method, so a new Util is made; it broadcasts the launcher
		// install-shortcut action with the name, the icon as a resource reference and a target
		// intent naming the activity class.
		new Util().createShortCut("Home", android.R.drawable.star_on, Activity.class);
		Intent sent = shadowOf(mApp).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.getAction());
		assertEquals("Home", sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals(mApp.getResources().getResourceName(android.R.drawable.star_on), icon.resourceName);
		Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Activity.class.getName(), target.getComponent().getClassName());
	}

	@Test
	public void toastsAndDialog() throws Exception {
		// A tip from the main thread shows at once; one from a worker appears only after the main
		// looper is idled.
		Util.quickTip("from main");
		assertEquals("from main", ShadowToast.getTextOfLatestToast());
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Util.quickTip("from worker");
			}
		});
		worker.start();
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("from worker", ShadowToast.getTextOfLatestToast());

		// Each dialog gets a fresh activity: the positive button opens system settings and leaves
		// the activity running, while the negative button and cancel both finish it.
		Activity activity = showDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertFalse(activity.isFinishing());

		activity = showDialog();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity = showDialog();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Starts a resumed Activity, shows the network dialog on it and checks it is showing before
	 * the caller acts on its buttons.
	 */
	private static Activity showDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Util.showNetworkUnavaliableDialog(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return activity;
	}

	@Test
	public void database() {
		// With sDB cleared, getDB throws IllegalStateException; after setDb, repeated getDB calls
		// return the same object.
		ReflectionHelpers.setStaticField(Util.class, "sDB", null);
		try {
			Util.getDB();
			fail();
		} catch (IllegalStateException expected) {
		}
		Util.setDb(new SQLiteOpenHelper(mApp, "t.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		});
		assertSame(Util.getDB(), Util.getDB());
	}
}
